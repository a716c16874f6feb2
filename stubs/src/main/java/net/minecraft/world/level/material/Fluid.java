// Stand-in for Minecraft's Fluid: a registered kind of fluid, the bucket that holds it and the block of its source;
// no flow behaviour.
package net.minecraft.world.level.material;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Fluid {
    private final FluidState defaultFluidState = new FluidState(this, true);

    public abstract Item getBucket();

    /** The block of this fluid's source; a fluid with no block of its own leaves air. */
    protected BlockState createLegacyBlock(FluidState state) {
        return Blocks.AIR.defaultBlockState();
    }

    public final FluidState defaultFluidState() {
        return defaultFluidState;
    }

    public boolean isSame(Fluid fluid) {
        return fluid == this;
    }
}
