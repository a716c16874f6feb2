// Stand-in for Minecraft's ParticleTypes: the built-in particle types the project names.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final SimpleParticleType ELECTRIC_SPARK = new SimpleParticleType(true);

    private ParticleTypes() {
    }
}
