// Stand-in for NeoForge's RegisterCapabilitiesEvent: posted on each mod bus once, so mods attach capability
// providers to blocks and block entity types.
package net.neoforged.neoforge.capabilities;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

import org.jspecify.annotations.Nullable;

public class RegisterCapabilitiesEvent extends Event implements IModBusEvent {
    private final Map<String, List<@Nullable ResourceLocation>> registered = new LinkedHashMap<>();

    public <T, C extends @Nullable Object> void registerBlock(BlockCapability<T, C> capability, IBlockCapabilityProvider<T, C> provider, Block... blocks) {
        // An empty blocks array does nothing here, unlike NeoForge, which throws when no block is
        // given.
        for (Block block : blocks) {
            capability.register(block, provider);
            registered.computeIfAbsent("block " + capability.name(), key -> new ArrayList<>()).add(BuiltInRegistries.BLOCK.getKey(block));
        }
    }

    @SuppressWarnings("unchecked")
    public <T, C extends @Nullable Object, BE extends BlockEntity> void registerBlockEntity(
            BlockCapability<T, C> capability, BlockEntityType<BE> blockEntityType, ICapabilityProvider<? super BE, C, T> provider) {
        registerBlock(capability, (level, pos, state, blockEntity, context) ->
                blockEntity != null && blockEntity.getType() == blockEntityType ? provider.getCapability((BE) blockEntity, context) : null,
                blockEntityType.getValidBlocks().toArray(Block[]::new));
    }

    public <T, C extends @Nullable Object> void registerItem(ItemCapability<T, C> capability, ICapabilityProvider<ItemStack, C, T> provider, ItemLike... items) {
        // An empty items array does nothing here, unlike NeoForge, which throws when no item is
        // given.
        for (ItemLike item : items) {
            capability.register(item.asItem(), provider);
            registered.computeIfAbsent("item " + capability.name(), key -> new ArrayList<>()).add(BuiltInRegistries.ITEM.getKey(item.asItem()));
        }
    }

    /** Stand-in only: each capability registered ("block ns:path" or "item ns:path") with the blocks or items it was registered for, in order. */
    public Map<String, List<@Nullable ResourceLocation>> registered() {
        return registered;
    }
}
