// Stand-in for AE2's ContainerItemStrategies: what resource a container item (a bucket, a tank) holds.
// Only fluids are handled, read through the item's NeoForge fluid handler capability, as AE2's fluid strategy does.
package appeng.api.behaviors;

import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.jspecify.annotations.Nullable;

public final class ContainerItemStrategies {
    private ContainerItemStrategies() {
    }

    /** Whether a container item can be filled with or emptied of this kind of key. */
    public static boolean isKeySupported(AEKey key) {
        return key instanceof AEFluidKey;
    }

    /**
     * The description here is the key's toString text, where AE2 gives the fluid's display name.
     */
    public static @Nullable EmptyingAction getEmptyingAction(ItemStack stack) {
        var handler = stack.copyWithCount(1).getCapability(Capabilities.FluidHandler.ITEM);
        if (handler == null) return null;
        var drained = handler.drain(Integer.MAX_VALUE, IFluidHandler.FluidAction.SIMULATE);
        var key = AEFluidKey.of(drained);
        return key == null ? null : new EmptyingAction(Component.literal(key.toString()), key, drained.getAmount());
    }

    /** The context of the carried container when it can take or give the key. */
    public static @Nullable ContainerItemContext findCarriedContextForKey(AEKey key, Player player, AbstractContainerMenu menu) {
        return key instanceof AEFluidKey ? findCarriedContext(key.getType(), player, menu) : null;
    }

    /** The context of the carried container (of any key type when type is null); null when it holds no such type. */
    public static @Nullable ContainerItemContext findCarriedContext(@Nullable AEKeyType type, Player player, AbstractContainerMenu menu) {
        if (type != null && type != AEKeyType.fluids()) return null;
        return menu.getCarried().getCapability(Capabilities.FluidHandler.ITEM) == null ? null : new ContainerItemContext(menu);
    }
}
