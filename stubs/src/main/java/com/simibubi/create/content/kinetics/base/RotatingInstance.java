// Stand-in for Create's RotatingInstance: a Flywheel instance of a kinetic part that its shader turns by
// rotationOffset + ticks * rotationalSpeed * 3 / 10 degrees.
package com.simibubi.create.content.kinetics.base;

import dev.engine_room.flywheel.api.instance.Instance;

public class RotatingInstance implements Instance {
    public float rotationalSpeed;
    public float rotationOffset;
    private boolean changed;

    public RotatingInstance setRotationalSpeed(float rotationalSpeed) {
        this.rotationalSpeed = rotationalSpeed;
        return this;
    }

    public RotatingInstance setRotationOffset(float rotationOffset) {
        this.rotationOffset = rotationOffset;
        return this;
    }

    /** Marks the instance for upload with the next frame. */
    public void setChanged() {
        changed = true;
    }

    /** Stand-in only: whether a change waits for upload. */
    public boolean changed() {
        return changed;
    }
}
