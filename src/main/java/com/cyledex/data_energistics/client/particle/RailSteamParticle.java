/*
 * A translucent steam puff that rises slowly. The constructor sets negative gravity, heavy
 * friction, no collision and a random lifetime. Each tick grows the quad and lowers alpha in step
 * with age over lifetime, then picks the sprite for the current age. The nested Provider keeps the
 * sprite set it was built with and passes it to every particle it creates.
 */
package com.cyledex.data_energistics.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

import org.jspecify.annotations.NullMarked;

/**
 * Steam vented by a rail shot: it rises, slows down, swells and fades out, stepping through the
 * sprites of its definition as it ages.
 */
@NullMarked
public class RailSteamParticle extends TextureSheetParticle {
    private final SpriteSet sprites;
    /**
     * The size chosen by the base constructor, kept so that growth in tick scales from it rather
     * than compounding on an already grown size.
     */
    private final float startSize;

    protected RailSteamParticle(ClientLevel level, double x, double y, double z,
                                double xSpeed, double ySpeed, double zSpeed, SpriteSet sprites) {
        super(level, x, y, z, xSpeed, ySpeed, zSpeed);
        this.sprites = sprites;
        // Negative gravity makes the steam rise; the strong friction lets it hang in the air.
        this.gravity = -0.05F;
        this.friction = 0.9F;
        this.hasPhysics = false;
        // nextInt(12) gives 0 to 11, so the lifetime is 20 to 31 ticks.
        this.lifetime = 20 + random.nextInt(12);
        this.startSize = quadSize;
        this.alpha = 0.7F;
        setSpriteFromAge(sprites);
    }

    @Override
    public void tick() {
        super.tick();
        // super.tick() can remove the particle once it reaches its lifetime; returning here skips
        // setting a size, alpha and sprite for a dead particle.
        if (!isAlive()) {
            return;
        }
        // Example: at age 10 of a 20-tick lifetime, progress 0.5 gives 1.5 times the start size
        // and alpha 0.35.
        float progress = (float) age / lifetime;
        // Doubles in size and fades to nothing over its lifetime.
        quadSize = startSize * (1.0F + progress);
        setAlpha(0.7F * (1.0F - progress));
        setSpriteFromAge(sprites);
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    public static final class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double xSpeed, double ySpeed, double zSpeed) {
            return new RailSteamParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites);
        }
    }
}
