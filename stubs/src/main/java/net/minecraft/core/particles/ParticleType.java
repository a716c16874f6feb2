// Stand-in for Minecraft's ParticleType: a registered kind of particle; nothing is drawn.
package net.minecraft.core.particles;

/**
 * The constructor does not store overrideLimiter, so there is no getOverrideLimiter here as in
 * Minecraft.
 */
public abstract class ParticleType<T extends ParticleOptions> {
    /** overrideLimiter: the particle is spawned even past the client's particle limit; nothing is drawn here. */
    protected ParticleType(boolean overrideLimiter) {
    }
}
