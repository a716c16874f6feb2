// Stand-in for Draconic Evolution's reactor explosion process: one damage wave that hurts every entity within its
// radius, less with distance (no blocks are broken, nothing is scheduled over time).
package com.brandon3055.draconicevolution.blocks.reactor;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class ProcessExplosion {
    public final BlockPos origin;
    private final ServerLevel level;
    private final int radius;
    private boolean isDead;

    /** The damage wave; as in the real process it is an anonymous class (ProcessExplosion$1) with an execute method. */
    private final DamageWave damageWave = new DamageWave() {
        @Override
        public void execute(Object... data) {
            Vec3 center = Vec3.atCenterOf(origin);
            for (Entity entity : level.getEntities(null, AABB.ofSize(center, radius * 2.0, radius * 2.0, radius * 2.0))) {
                double distance = entity.position().distanceTo(center);
                if (distance <= radius) {
                    entity.hurt(level.damageSources().explosion(null, null), (float) (100.0 * (1.0 - distance / radius)));
                }
            }
        }
    };

    public ProcessExplosion(BlockPos origin, int radius, ServerLevel world, int minimumDelayTime) {
        this.origin = origin;
        this.radius = radius;
        this.level = world;
    }

    /** Runs the wave once; the process is then dead. */
    public void updateProcess() {
        if (!isDead) {
            damageWave.execute(origin);
            isDead = true;
        }
    }

    public boolean isDead() {
        return isDead;
    }

    private interface DamageWave {
        void execute(Object... data);
    }
}
