// Stand-in for Minecraft's MouseHandler: the cursor position in window pixels; no GLFW callbacks are installed.
package net.minecraft.client;

public class MouseHandler {
    private double xpos;
    private double ypos;

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    /** Stand-in only: moves the cursor, as the window's cursor callback would. */
    public void setPosition(double xpos, double ypos) {
        this.xpos = xpos;
        this.ypos = ypos;
    }
}
