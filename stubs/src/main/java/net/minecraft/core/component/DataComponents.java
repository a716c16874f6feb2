// Stand-in for Minecraft's DataComponents: the vanilla components the mod sets on its items.
package net.minecraft.core.component;

import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.Tool;

public final class DataComponents {
    public static final DataComponentType<Rarity> RARITY = DataComponentType.<Rarity>builder().build();
    public static final DataComponentType<ItemAttributeModifiers> ATTRIBUTE_MODIFIERS =
            DataComponentType.<ItemAttributeModifiers>builder().build();
    public static final DataComponentType<Tool> TOOL = DataComponentType.<Tool>builder().build();

    private DataComponents() {
    }
}
