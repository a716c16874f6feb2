// Stand-in for AE2's ContainerItemStrategies: what resource a container item (a bucket, a tank) holds.
// Fluids are read through the item's NeoForge fluid handler capability, as AE2's fluid strategy does.
package appeng.api.behaviors;

import appeng.api.stacks.AEFluidKey;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.jspecify.annotations.Nullable;

public final class ContainerItemStrategies {
    private ContainerItemStrategies() {
    }

    public static @Nullable EmptyingAction getEmptyingAction(ItemStack stack) {
        var handler = stack.copyWithCount(1).getCapability(Capabilities.FluidHandler.ITEM);
        if (handler == null) return null;
        var drained = handler.drain(Integer.MAX_VALUE, IFluidHandler.FluidAction.SIMULATE);
        var key = AEFluidKey.of(drained);
        return key == null ? null : new EmptyingAction(Component.literal(key.toString()), key, drained.getAmount());
    }
}
