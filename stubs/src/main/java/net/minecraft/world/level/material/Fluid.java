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

    /** NeoForge's extension: the fluid's shared properties; a vanilla fluid's name is its block's. */
    public net.neoforged.neoforge.fluids.FluidType getFluidType() {
        var id = net.minecraft.core.registries.BuiltInRegistries.FLUID.getKey(this);
        // Builds a new FluidType on each call, where NeoForge returns one shared type per vanilla
        // fluid.
        return new net.neoforged.neoforge.fluids.FluidType(net.neoforged.neoforge.fluids.FluidType.Properties.create()
                .descriptionId("block." + id.getNamespace() + "." + id.getPath()));
    }

    public boolean isSame(Fluid fluid) {
        return fluid == this;
    }
}
