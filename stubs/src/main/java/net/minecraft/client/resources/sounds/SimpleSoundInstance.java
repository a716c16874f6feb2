// Stand-in for Minecraft's SimpleSoundInstance: a sound played once at a volume and pitch.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public class SimpleSoundInstance implements SoundInstance {
    private final ResourceLocation location;

    public SimpleSoundInstance(SoundEvent sound, float volume, float pitch) {
        // Volume and pitch are dropped and only the sound's location is kept.
        this.location = sound.getLocation();
    }

    /** A UI sound at the given pitch. */
    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch) {
        return new SimpleSoundInstance(sound, 0.25f, pitch);
    }

    @Override
    public ResourceLocation getLocation() {
        return location;
    }
}
