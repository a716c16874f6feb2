package com.cyledex.data_energistics.integration.technology.create.domain;

import com.simibubi.create.content.kinetics.base.RotatingInstance;

import dev.engine_room.flywheel.api.instance.Instance;

import org.jspecify.annotations.Nullable;

/**
 * A Create kinetic instance held still in a stasis domain: its angle at capture stays on screen, and
 * on release it turns on from there at its old speed.
 */
public final class CreateFrozenInstance {
    /** Create's shader turns a rotating instance by this many degrees per tick and unit of speed. */
    private static final float DEGREES_PER_TICK = 3.0F / 10.0F;

    private final RotatingInstance instance;
    private final float speed;
    private final float angle;

    private CreateFrozenInstance(RotatingInstance instance, float speed, float angle) {
        this.instance = instance;
        this.speed = speed;
        this.angle = angle;
    }

    /** Only Create's rotating instances move by themselves; other instances give null. */
    public static @Nullable CreateFrozenInstance capture(Instance instance, float gameTime) {
        if (!(instance instanceof RotatingInstance rotating)) {
            return null;
        }
        float angle = (rotating.rotationOffset + gameTime * rotating.rotationalSpeed * DEGREES_PER_TICK) % 360.0F;
        var frame = new CreateFrozenInstance(rotating, rotating.rotationalSpeed, angle);
        rotating.setRotationalSpeed(0.0F).setRotationOffset(angle);
        rotating.setChanged();
        return frame;
    }

    public void restore(float gameTime) {
        instance.setRotationalSpeed(speed).setRotationOffset((angle - gameTime * speed * DEGREES_PER_TICK) % 360.0F);
        instance.setChanged();
    }
}
