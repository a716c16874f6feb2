// Stand-in for AE2's EmiStackHelper: converts between EMI stacks and AE2 generic stacks (items and fluids).
package appeng.integration.modules.emi;

import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;

import dev.emi.emi.api.stack.EmiStack;

import net.minecraft.world.level.material.Fluid;

import org.jspecify.annotations.Nullable;

public final class EmiStackHelper {
    private EmiStackHelper() {
    }

    public static @Nullable GenericStack toGenericStack(EmiStack stack) {
        if (stack.getKey() instanceof Fluid fluid) {
            return new GenericStack(AEFluidKey.of(fluid), stack.getAmount());
        }
        AEItemKey key = AEItemKey.of(stack.getItemStack());
        return key == null ? null : new GenericStack(key, stack.getAmount());
    }

    public static @Nullable EmiStack toEmiStack(GenericStack stack) {
        if (stack.what() instanceof AEItemKey item) {
            return EmiStack.of(item.toStack((int) Math.min(Integer.MAX_VALUE, stack.amount())));
        }
        if (stack.what() instanceof AEFluidKey fluid) {
            return EmiStack.of(fluid.getFluid(), stack.amount());
        }
        return null;
    }
}
