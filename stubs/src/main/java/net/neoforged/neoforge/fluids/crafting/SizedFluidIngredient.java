// Stand-in for NeoForge's SizedFluidIngredient: a fluid with an amount, matched by fluid and at least that amount.
package net.neoforged.neoforge.fluids.crafting;

import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;

public final class SizedFluidIngredient {
    private final Fluid fluid;
    private final int amount;

    private SizedFluidIngredient(Fluid fluid, int amount) {
        this.fluid = fluid;
        this.amount = amount;
    }

    public static SizedFluidIngredient of(Fluid fluid, int amount) {
        return new SizedFluidIngredient(fluid, amount);
    }

    public int amount() {
        return amount;
    }

    public boolean test(FluidStack stack) {
        return stack.getFluid() == fluid && stack.getAmount() >= amount;
    }

    public FluidStack[] getFluids() {
        return new FluidStack[] {new FluidStack(fluid, amount)};
    }
}
