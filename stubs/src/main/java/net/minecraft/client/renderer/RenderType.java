// Stand-in for Minecraft's RenderType: a named way of drawing; nothing is drawn.
package net.minecraft.client.renderer;

public class RenderType {
    private static final RenderType GUI_OVERLAY = new RenderType("gui_overlay");

    private final String name;

    protected RenderType(String name) {
        this.name = name;
    }

    public static RenderType guiOverlay() {
        return GUI_OVERLAY;
    }

    @Override
    public String toString() {
        return name;
    }
}
