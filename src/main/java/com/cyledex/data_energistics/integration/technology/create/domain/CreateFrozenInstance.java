/*
 * Freezes and resumes the spin of a Create rotating instance. `capture` zeroes a turning
 * instance's speed, folds its current angle into the offset, and remembers the original speed and
 * that angle. `restore` must then be called on the same object to put the speed back, with the
 * offset shifted so the part resumes from the frozen angle. Both change the shared instance in
 * place and mark it changed.
 */
package com.cyledex.data_energistics.integration.technology.create.domain;

import com.simibubi.create.content.kinetics.base.RotatingInstance;

import dev.engine_room.flywheel.api.instance.Instance;

import org.jspecify.annotations.Nullable;

/**
 * A Create kinetic instance held still while its block is in stasis. Create's shader turns a
 * rotating instance by its offset plus speed times render time, so freezing folds the angle
 * reached at capture into the offset and zeroes the speed; restoring gives the speed back with
 * the offset shifted, so the part turns on from the angle it was frozen at.
 */
public final class CreateFrozenInstance {
    /**
     * Degrees a part turns per tick at 1 rpm: 360 degrees a minute, 1200 ticks a minute.
     */
    private static final float DEGREES_PER_RPM_TICK = 360F / 1200F;
    /**
     * The same instance object that `capture` froze; `restore` writes back into it.
     */
    private final RotatingInstance instance;
    /**
     * The speed before freezing, which `restore` puts back.
     */
    private final float speed;
    /**
     * The frozen angle in degrees, the offset the instance held while still.
     */
    private final float angle;

    private CreateFrozenInstance(RotatingInstance instance, float speed, float angle) {
        this.instance = instance;
        this.speed = speed;
        this.angle = angle;
    }

    /**
     * Only rotating instances that turn are captured; anything else draws the same at any time.
     * For example speed 16 at time 100 with offset 10 freezes at 10 + 16 * 100 * 0.3 = 490, kept
     * as 130.
     */
    public static @Nullable CreateFrozenInstance capture(Instance instance, float gameTime) {
        // A `RotatingInstance` whose speed is already 0 gives null, so there is nothing to
        // restore.
        if (!(instance instanceof RotatingInstance rotating) || rotating.rotationalSpeed == 0) return null;
        float speed = rotating.rotationalSpeed;
        // Java's `%` keeps the sign, so the angle stays between -360 and 360 rather than between 0
        // and 360.
        float angle = (rotating.rotationOffset + speed * gameTime * DEGREES_PER_RPM_TICK) % 360F;
        rotating.rotationalSpeed = 0;
        rotating.rotationOffset = angle;
        // Marks the instance changed, so the renderer picks up the new speed and offset.
        rotating.setChanged();
        return new CreateFrozenInstance(rotating, speed, angle);
    }

    /**
     * Continuing the example, restoring at time 300 sets the offset to (130 - 16 * 300 * 0.3) %
     * 360 = -230, which the shader turns back to 130 (mod 360) at time 300.
     */
    public void restore(float gameTime) {
        instance.rotationalSpeed = speed;
        // Uses the current time, so a part that stayed frozen for any length of time resumes from
        // the same angle. Calling this twice at the same time writes the same values.
        instance.rotationOffset = (angle - speed * gameTime * DEGREES_PER_RPM_TICK) % 360F;
        instance.setChanged();
    }
}
