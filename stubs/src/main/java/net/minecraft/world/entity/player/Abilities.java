// Stand-in for Minecraft's Abilities: what the player's game mode lets it do.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean invulnerable;
    public boolean flying;
    public boolean mayfly;
    /** Creative: blocks and items cost nothing. */
    public boolean instabuild;
    public boolean mayBuild = true;
}
