// Stand-in for Minecraft's SoundManager: there is no sound engine, so nothing plays.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    public void play(SoundInstance sound) {
    }
}
