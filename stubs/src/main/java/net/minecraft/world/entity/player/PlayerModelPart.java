// Stand-in for Minecraft's PlayerModelPart: the skin layers a player can show or hide.
package net.minecraft.world.entity.player;

public enum PlayerModelPart {
    /**
     * Only two of Minecraft's seven skin layers; cape, jacket, trouser legs and hat are absent
     * here.
     */
    LEFT_SLEEVE, RIGHT_SLEEVE
}
