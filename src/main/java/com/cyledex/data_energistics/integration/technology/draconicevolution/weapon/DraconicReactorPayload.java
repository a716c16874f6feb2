/*
 * Wraps a Draconic Evolution reactor explosion started by a cannon shot so that its damage can be
 * credited to the shooter.
 */
package com.cyledex.data_energistics.integration.technology.draconicevolution.weapon;

import com.brandon3055.draconicevolution.blocks.reactor.ProcessExplosion;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

import org.jspecify.annotations.Nullable;

/**
 * The cannon's Draconic reactor payload: a reactor explosion set off by a cannon shot. Its damage wave is settled as
 * cannon damage ({@code CannonReactorDamageMixin}) and credited to the shooter.
 */
public final class DraconicReactorPayload {
    private DraconicReactorPayload() {
    }

    /**
     * A reactor process explosion that also remembers the entity that fired the cannon.
     */
    public static final class CannonReactorExplosion extends ProcessExplosion {
        /**
         * Null when the shot has no shooter. In that case `source` always returns the wave
         * unchanged.
         */
        private final @Nullable Entity shooter;

        public CannonReactorExplosion(BlockPos origin, int radius, ServerLevel level, int minimumDelayTime,
                                      @Nullable Entity shooter) {
            // Origin, radius, level and minimum delay go to the reactor explosion unchanged. Only
            // the shooter is added.
            super(origin, radius, level, minimumDelayTime);
            this.shooter = shooter;
        }

        /**
         * Keeps the wave's damage type and credits it to the shooter; with no shooter, or one no longer in the world,
         * the wave's own source stays.
         */
        public DamageSource source(DamageSource wave) {
            // For example, a shooter who has since left the world gets no credit, and the original
            // wave source is used instead.
            return shooter == null || shooter.isRemoved() ? wave : new DamageSource(wave.typeHolder(), shooter);
        }
    }
}
