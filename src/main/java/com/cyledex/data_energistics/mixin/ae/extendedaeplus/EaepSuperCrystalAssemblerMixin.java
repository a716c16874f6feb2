/*
 * Applies the multiplication card to the super crystal assembler in the same way as the cutter.
 * getOutputCapacity is replaced while the card is installed, and output inserts during
 * tickingRequest go through MultiplicationCardOutput. The recipe output that getParallelOperations
 * and createOutput read is boosted by the upgrades. Without the card, the original code runs.
 */
package com.cyledex.data_energistics.mixin.ae.extendedaeplus;

import appeng.api.upgrades.IUpgradeInventory;
import appeng.util.inv.AppEngInternalInventory;

import com.extendedae_plus.content.crystal.SuperCrystalAssemblerBlockEntity;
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
@Mixin(SuperCrystalAssemblerBlockEntity.class)
public abstract class EaepSuperCrystalAssemblerMixin {
    @Shadow public abstract IUpgradeInventory getUpgrades();

    @Shadow public abstract AppEngInternalInventory getOutput();

    @Inject(method = "getOutputCapacity", at = @At("HEAD"), cancellable = true)
    private void dataEnergistics$expandedOutputCapacity(ItemStack output, CallbackInfoReturnable<Integer> cir) {
        // No card means no return value is set, so the assembler's own capacity logic runs.
        if (!MultiplicationCardOutput.isInstalled(this.getUpgrades())) {
            return;
        }

        ItemStack current = this.getOutput().getStackInSlot(0);
        // Slot 0 holding a different item or components means no batch can be accepted, so the
        // result is 0.
        if (!current.isEmpty() && !ItemStack.isSameItemSameComponents(current, output)) {
            cir.setReturnValue(0);
            return;
        }

        int capacity = MultiplicationCardOutput.externalOutputCapacity(this.getOutput(), 0, output, this.getUpgrades());
        // Free space is divided by one batch's size and rounded down: capacity 64, current 10 and
        // output count 4 give 54 / 4 = 13 batches. A negative remainder is clamped to 0.
        cir.setReturnValue(Math.max(0, capacity - current.getCount()) / output.getCount());
    }

    /**
     * Only when the card is installed do output inserts in tickingRequest use insertExternalOutput
     * with the current upgrades. Otherwise the inventory's plain insert is used.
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
     * The boosted stack replaces the recipe output in both methods, so the parallel count and the
     * created output agree on the multiplied amount.
     */
    @ModifyExpressionValue(
            method = {"getParallelOperations", "createOutput"},
            at = @At(value = "INVOKE", target = "Lcom/extendedae_plus/recipe/SuperCrystalAssemblerRecipe;output()Lnet/minecraft/world/item/ItemStack;")
    )
    private ItemStack dataEnergistics$multiplyOutput(ItemStack output) {
        return MultiplicationCardOutput.boostExternalOutput(output, this.getUpgrades());
    }
}
