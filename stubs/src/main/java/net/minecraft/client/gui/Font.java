// Stand-in for Minecraft's Font: the text renderer, handed to drawing calls; nothing is drawn.
package net.minecraft.client.gui;

public class Font {
}
