// Stand-in for Minecraft's LevelEvent: the ids of level events (sounds and particles) this project sends.
package net.minecraft.world.level.block;

public final class LevelEvent {
    public static final int SOUND_ANVIL_USED = 1030;

    private LevelEvent() {
    }
}
