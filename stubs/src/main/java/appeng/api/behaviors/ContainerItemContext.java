// Stand-in for AE2's context over a container item on the cursor (a bucket, a tank): resources move in and out of it
// through the item's NeoForge fluid handler, and the cursor takes the container the handler leaves (a full bucket for
// an empty one). Sounds are not played here.
package appeng.api.behaviors;

import appeng.api.config.Actionable;
import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;

import org.jspecify.annotations.Nullable;

/**
 * Only fluid keys move here, through the carried item's fluid handler. AE2 hands each key type to
 * the container strategy registered for it.
 */
public final class ContainerItemContext {
    private final AbstractContainerMenu menu;

    ContainerItemContext(AbstractContainerMenu menu) {
        this.menu = menu;
    }

    private @Nullable IFluidHandlerItem handler() {
        return menu.getCarried().getCapability(Capabilities.FluidHandler.ITEM);
    }

    public @Nullable GenericStack getExtractableContent() {
        var handler = handler();
        if (handler == null) return null;
        var drained = handler.drain(Integer.MAX_VALUE, IFluidHandler.FluidAction.SIMULATE);
        var key = AEFluidKey.of(drained);
        return key == null ? null : new GenericStack(key, drained.getAmount());
    }

    public long insert(AEKey what, long amount, Actionable mode) {
        var handler = handler();
        if (!(what instanceof AEFluidKey fluid) || handler == null) return 0;
        int filled = handler.fill(fluid.toStack((int) Math.min(amount, Integer.MAX_VALUE)), action(mode));
        if (mode == Actionable.MODULATE) menu.setCarried(handler.getContainer());
        return filled;
    }

    public long extract(AEKey what, long amount, Actionable mode) {
        var handler = handler();
        if (!(what instanceof AEFluidKey fluid) || handler == null) return 0;
        int drained = handler.drain(fluid.toStack((int) Math.min(amount, Integer.MAX_VALUE)), action(mode)).getAmount();
        if (mode == Actionable.MODULATE) menu.setCarried(handler.getContainer());
        return drained;
    }

    /**
     * Both sound methods do nothing here; AE2 plays the container's fill or empty sound.
     */
    public void playFillSound(@Nullable Player player, AEKey what) {
    }

    public void playEmptySound(@Nullable Player player, AEKey what) {
    }

    private static IFluidHandler.FluidAction action(Actionable mode) {
        return mode == Actionable.MODULATE ? IFluidHandler.FluidAction.EXECUTE : IFluidHandler.FluidAction.SIMULATE;
    }
}
