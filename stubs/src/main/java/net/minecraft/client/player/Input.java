// Stand-in for Minecraft's Input: the movement keys held this tick, as the client reads them.
package net.minecraft.client.player;

public class Input {
    public boolean up;
    public boolean down;
    public boolean left;
    public boolean right;
    public boolean jumping;
    public boolean shiftKeyDown;
}
