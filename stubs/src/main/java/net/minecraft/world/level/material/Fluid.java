// Stand-in for Minecraft's Fluid: a registered kind of fluid and the bucket that holds it; no flow behaviour.
package net.minecraft.world.level.material;

import net.minecraft.world.item.Item;

public abstract class Fluid {
    public abstract Item getBucket();

    public FluidState defaultFluidState() {
        return new FluidState(this);
    }

    public boolean isSame(Fluid fluid) {
        return fluid == this;
    }
}
