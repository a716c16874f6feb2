/*
 * Changes how a super circuit cutter with a multiplication card computes and fills its output.
 * Output capacity is overridden, and output inserts in tickingRequest are sent to
 * MultiplicationCardOutput. The recipe output read by getParallelOperations and createOutput is
 * boosted by the installed upgrades. Without the card, each hook falls back to the machine's own
 * behaviour.
 */
package com.cyledex.data_energistics.mixin.ae.extendedaeplus;

import appeng.api.upgrades.IUpgradeInventory;
import appeng.util.inv.AppEngInternalInventory;

import com.extendedae_plus.content.cutter.SuperCircuitCutterBlockEntity;
import com.cyledex.data_energistics.common.upgrade.production.MultiplicationCardOutput;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(SuperCircuitCutterBlockEntity.class)
public abstract class EaepSuperCircuitCutterMixin {
    @Shadow public abstract IUpgradeInventory getUpgrades();

    @Shadow public abstract AppEngInternalInventory getOutput();

    @Inject(method = "getOutputCapacity", at = @At("HEAD"), cancellable = true)
    private void dataEnergistics$expandedOutputCapacity(ItemStack output, CallbackInfoReturnable<Integer> cir) {
        // Returning without setting a value lets the original getOutputCapacity run unchanged.
        if (!MultiplicationCardOutput.isInstalled(this.getUpgrades())) {
            return;
        }

        ItemStack current = this.getOutput().getStackInSlot(0);
        // A different item already in slot 0 blocks all output, so the capacity is zero batches.
        if (!current.isEmpty() && !ItemStack.isSameItemSameComponents(current, output)) {
            cir.setReturnValue(0);
            return;
        }

        int capacity = MultiplicationCardOutput.externalOutputCapacity(this.getOutput(), 0, output, this.getUpgrades());
        // The result is the number of whole output stacks that still fit: capacity 128, current 40
        // and output count 8 give (128 - 40) / 8 = 11. The max keeps a slot already over capacity
        // at 0.
        cir.setReturnValue(Math.max(0, capacity - current.getCount()) / output.getCount());
    }

    /**
     * With the card, both simulated and real inserts in tickingRequest go to insertExternalOutput,
     * which is given the upgrades. This keeps inserts consistent with the expanded capacity above.
     */
    @WrapOperation(
            method = "tickingRequest",
            at = @At(value = "INVOKE", target = "Lappeng/util/inv/AppEngInternalInventory;insertItem(ILnet/minecraft/world/item/ItemStack;Z)Lnet/minecraft/world/item/ItemStack;")
    )
    private ItemStack dataEnergistics$insertCompleteOutput(
            AppEngInternalInventory inventory,
            int slot,
            ItemStack output,
            boolean simulate,
            Operation<ItemStack> original
    ) {
        if (MultiplicationCardOutput.isInstalled(this.getUpgrades())) {
            return MultiplicationCardOutput.insertExternalOutput(inventory, slot, output, simulate, this.getUpgrades());
        }
        return original.call(inventory, slot, output, simulate);
    }

    /**
     * Both methods read the same boosted stack, so the parallel count and the produced output use
     * the same multiplied amount.
     */
    @ModifyExpressionValue(
            method = {"getParallelOperations", "createOutput"},
            at = @At(value = "INVOKE", target = "Lcom/extendedae_plus/recipe/SuperCircuitCutterRecipe;output()Lnet/minecraft/world/item/ItemStack;")
    )
    private ItemStack dataEnergistics$multiplyOutput(ItemStack output) {
        return MultiplicationCardOutput.boostExternalOutput(output, this.getUpgrades());
    }
}
