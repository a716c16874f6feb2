// Stand-in for Minecraft's DataComponents: the vanilla data components this project names, registered under
// minecraft ids.
package net.minecraft.core.component;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public final class DataComponents {
    public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE,
            ResourceLocation.withDefaultNamespace("enchantments"),
            DataComponentType.<ItemEnchantments>builder().persistent(ItemEnchantments.CODEC).build());

    private DataComponents() {
    }
}
