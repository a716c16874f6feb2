// Stand-in for NeoForge's FluidUtil: the fluid held by an item container, and emptying a container into a handler
// (through the item's fluid handler capability).
package net.neoforged.neoforge.fluids;

import java.util.Optional;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;

import org.jspecify.annotations.Nullable;

public final class FluidUtil {
    private FluidUtil() {
    }

    public static Optional<FluidStack> getFluidContained(ItemStack container) {
        IFluidHandlerItem handler = container.isEmpty() ? null : container.copyWithCount(1).getCapability(Capabilities.FluidHandler.ITEM);
        if (handler == null) {
            return Optional.empty();
        }
        FluidStack contained = handler.drain(Integer.MAX_VALUE, IFluidHandler.FluidAction.SIMULATE);
        return contained.isEmpty() ? Optional.empty() : Optional.of(contained);
    }

    /** Moves up to maxAmount from one container item into the destination; the emptied container is the result. */
    public static FluidActionResult tryEmptyContainer(ItemStack container, IFluidHandler fluidDestination, int maxAmount,
                                                      @Nullable Player player, boolean doDrain) {
        IFluidHandlerItem handler = container.isEmpty() ? null : container.copyWithCount(1).getCapability(Capabilities.FluidHandler.ITEM);
        if (handler == null) {
            return FluidActionResult.FAILURE;
        }
        FluidStack offered = handler.drain(maxAmount, IFluidHandler.FluidAction.SIMULATE);
        int accepted = offered.isEmpty() ? 0 : fluidDestination.fill(offered, IFluidHandler.FluidAction.SIMULATE);
        if (accepted <= 0) {
            return FluidActionResult.FAILURE;
        }
        // player is never used here, so no sound is played, unlike NeoForge, which plays the
        // fluid's empty sound to a non-null player when doDrain is set.
        if (doDrain) {
            FluidStack drained = handler.drain(offered.copyWithAmount(accepted), IFluidHandler.FluidAction.EXECUTE);
            fluidDestination.fill(drained, IFluidHandler.FluidAction.EXECUTE);
        } else {
            handler.drain(offered.copyWithAmount(accepted), IFluidHandler.FluidAction.EXECUTE);
        }
        return new FluidActionResult(handler.getContainer());
    }
}
