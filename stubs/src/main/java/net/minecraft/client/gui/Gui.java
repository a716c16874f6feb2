// Stand-in for Minecraft's Gui: the in-game HUD; here only the heights the status bars left and right of the hotbar
// have taken this frame, which HUD layers stack upon.
package net.minecraft.client.gui;

public class Gui {
    public int leftHeight = 39;
    public int rightHeight = 39;
}
