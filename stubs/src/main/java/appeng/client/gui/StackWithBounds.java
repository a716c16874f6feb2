// Stand-in for AE2's StackWithBounds: a stack shown on screen and the rectangle it is drawn in.
package appeng.client.gui;

import appeng.api.stacks.GenericStack;

import net.minecraft.client.renderer.Rect2i;

public record StackWithBounds(GenericStack stack, Rect2i bounds) {
}
