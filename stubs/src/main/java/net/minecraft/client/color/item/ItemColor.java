// Stand-in for Minecraft's ItemColor: the tint of one of an item model's tint layers (ARGB).
package net.minecraft.client.color.item;

import net.minecraft.world.item.ItemStack;

@FunctionalInterface
public interface ItemColor {
    int getColor(ItemStack stack, int tintIndex);
}
