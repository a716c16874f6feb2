// Stand-in for NeoForge's IFluidHandlerItem: a fluid handler over an item stack, whose container may change.
package net.neoforged.neoforge.fluids.capability;

import net.minecraft.world.item.ItemStack;

public interface IFluidHandlerItem extends IFluidHandler {
    ItemStack getContainer();
}
