// Stand-in for Create's RotatingInstance: the Flywheel instance of a turning kinetic part. Its shader turns it by
// rotationOffset degrees plus the rotational speed (rpm) times the render time; setChanged marks it for upload.
package com.simibubi.create.content.kinetics.base;

import dev.engine_room.flywheel.api.instance.Instance;

public class RotatingInstance implements Instance {
    public float rotationalSpeed;
    public float rotationOffset;
    private boolean changed;

    public void setChanged() {
        changed = true;
    }

    /** Stand-in only: whether the instance was marked for upload since it was made. */
    public boolean changed() {
        return changed;
    }
}
