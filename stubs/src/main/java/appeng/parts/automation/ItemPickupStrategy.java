// Stand-in for AE2's ItemPickupStrategy (annihilation of blocks into items): the drops of a block broken with a tool
// that carries the machine's enchantments, the energy that costs, and the blacklists (the ae2:blacklisted/
// annihilation_plane item tag and unbreakable blocks).
package appeng.parts.automation;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jspecify.annotations.Nullable;

public class ItemPickupStrategy {
    public static final TagKey<Item> BLACKLIST = TagKey.create(Registries.ITEM,
            ResourceLocation.fromNamespaceAndPath("ae2", "blacklisted/annihilation_plane"));

    private final ServerLevel level;
    private final BlockPos pos;
    private final ItemEnchantments enchantments;

    public ItemPickupStrategy(ServerLevel level, BlockPos pos, Direction side, BlockEntity host, ItemEnchantments enchantments,
            @Nullable UUID owningPlayerId) {
        this.level = level;
        this.pos = pos;
        this.enchantments = enchantments;
    }

    public static boolean isItemBlacklisted(Item item) {
        return item.builtInRegistryHolder().is(BLACKLIST);
    }

    /** Blocks whose item is blacklisted are too. */
    public static boolean isBlockBlacklisted(Block block) {
        // Checks the block's item against the item tag, unlike AE2, which looks the block up in a
        // block tag of the same name.
        return isItemBlacklisted(block.asItem());
    }

    protected List<ItemStack> obtainBlockDrops(ServerLevel level, BlockPos pos) {
        var tool = new ItemStack(Items.DIAMOND_PICKAXE);
        tool.set(DataComponents.ENCHANTMENTS, enchantments);
        return Block.getDrops(level.getBlockState(pos), level, pos, level.getBlockEntity(pos), null, tool);
    }

    /** The block's hardness plus one, times one more for each enchantment level. */
    protected double calculateEnergyUsage(ServerLevel level, BlockPos pos, List<ItemStack> items) {
        double hardness = Math.max(0, level.getBlockState(pos).getDestroySpeed(level, pos));
        int levels = 0;
        for (var entry : enchantments.entrySet()) {
            levels += entry.getIntValue();
        }
        return (1 + hardness) * (1 + levels);
    }
}
