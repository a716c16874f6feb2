/*
 * A short-lived translucent particle: the constructor sets its motion and lifetime and captures
 * its size, and each tick scales size and alpha by the fraction of life left. Provider is the
 * factory the particle engine calls with the sprite set.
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
 * A fragment shed by a target losing radix redundancy: it drifts off with its spawn speed, sinks
 * slowly, shrinks and fades out. Each fragment keeps one random sprite of its definition.
 */
@NullMarked
public class RadixLossParticle extends TextureSheetParticle {
    private final float startSize;

    protected RadixLossParticle(ClientLevel level, double x, double y, double z,
                                double xSpeed, double ySpeed, double zSpeed, SpriteSet sprites) {
        super(level, x, y, z, xSpeed, ySpeed, zSpeed);
        // Low gravity pulls it down slowly; friction 0.96 keeps 96% of its speed each tick.
        this.gravity = 0.15F;
        this.friction = 0.96F;
        // No collision, so fragments pass through blocks.
        this.hasPhysics = false;
        // Lives 16 to 23 ticks, since nextInt(8) gives 0 to 7.
        this.lifetime = 16 + random.nextInt(8);
        // Read after the superclass constructor has set quadSize, so shrinking starts from that
        // size.
        this.startSize = quadSize;
        pickSprite(sprites);
    }

    @Override
    public void tick() {
        super.tick();
        // super.tick may have removed it on reaching its lifetime; if so, nothing is rescaled.
        if (!isAlive()) {
            return;
        }
        // At age 8 of a 16-tick lifetime, left is 0.5, giving half the size and half the alpha.
        float left = 1.0F - (float) age / lifetime;
        quadSize = startSize * left;
        setAlpha(left);
    }

    @Override
    public ParticleRenderType getRenderType() {
        // The translucent sheet is needed for the fading alpha to be drawn.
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
            return new RadixLossParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites);
        }
    }
}
