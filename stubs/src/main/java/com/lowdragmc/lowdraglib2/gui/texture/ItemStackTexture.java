// Stand-in for LDLib2's ItemStackTexture: an item drawn as a texture.
package com.lowdragmc.lowdraglib2.gui.texture;

import net.minecraft.world.item.ItemStack;

public record ItemStackTexture(ItemStack stack) implements IGuiTexture {
}
