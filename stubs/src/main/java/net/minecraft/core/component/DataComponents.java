// Stand-in for Minecraft's DataComponents: the vanilla components this project reads and writes on item stacks, and
// the defaults every item starts with. BuiltInRegistries registers them under their minecraft ids.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public final class DataComponents {
    private static final Map<String, DataComponentType<?>> VANILLA = new LinkedHashMap<>();

    public static final DataComponentType<Integer> MAX_DAMAGE = create("max_damage",
            DataComponentType.<Integer>builder().persistent(Codec.INT).networkSynchronized(ByteBufCodecs.VAR_INT));
    public static final DataComponentType<Integer> DAMAGE = create("damage",
            DataComponentType.<Integer>builder().persistent(Codec.INT).networkSynchronized(ByteBufCodecs.VAR_INT));
    /**
     * This and the types below have no codec or stream codec, so DataComponentMap.CODEC drops them
     * when saving; Minecraft saves and syncs all of them.
     */
    public static final DataComponentType<Component> CUSTOM_NAME = create("custom_name", DataComponentType.builder());
    public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = create("enchantments", DataComponentType.builder());
    public static final DataComponentType<Integer> REPAIR_COST = create("repair_cost",
            DataComponentType.<Integer>builder().persistent(Codec.INT).networkSynchronized(ByteBufCodecs.VAR_INT));
    public static final DataComponentType<ItemEnchantments> STORED_ENCHANTMENTS = create("stored_enchantments", DataComponentType.builder());
    public static final DataComponentType<Rarity> RARITY = create("rarity", DataComponentType.builder());
    public static final DataComponentType<ItemAttributeModifiers> ATTRIBUTE_MODIFIERS = create("attribute_modifiers", DataComponentType.builder());
    public static final DataComponentType<Tool> TOOL = create("tool", DataComponentType.builder());

    /** What every item carries unless its properties say otherwise. */
    public static final DataComponentMap COMMON_ITEM_COMPONENTS = DataComponentMap.builder()
            .set(ENCHANTMENTS, ItemEnchantments.EMPTY)
            .set(REPAIR_COST, 0)
            .build();

    private DataComponents() {
    }

    private static <T> DataComponentType<T> create(String name, DataComponentType.Builder<T> builder) {
        DataComponentType<T> type = builder.build();
        VANILLA.put(name, type);
        return type;
    }

    /** Called once by BuiltInRegistries when its registries exist. */
    public static DataComponentType<?> bootstrap(Registry<DataComponentType<?>> registry) {
        VANILLA.forEach((name, type) -> Registry.register(registry, ResourceLocation.withDefaultNamespace(name), type));
        return MAX_DAMAGE;
    }
}
