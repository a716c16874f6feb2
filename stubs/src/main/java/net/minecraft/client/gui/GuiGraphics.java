// Stand-in for Minecraft's GuiGraphics: what screens draw with; nothing is drawn here.
package net.minecraft.client.gui;

public class GuiGraphics {
}
