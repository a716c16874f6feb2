/*
 * Changes the Advanced AE reaction chamber's output handling while
 * MultiplicationCardOutput.isInstalled finds its card in the upgrade inventory. Result item and
 * fluid reads in hasCraftWork and tickingRequest go through
 * MultiplicationCardOutput.boostExternalOutput. Item insertion in those methods goes through
 * insertExternalOutput when the card is present, and pushOutResult hands its insertions to
 * restoreExternalOutput. A head check in hasCraftWork reports no work when the adjusted fluid
 * exceeds the tank's limit, and upgrade changes wake the chamber's grid node. @Pseudo lets the
 * mixin load without failing when the target class is absent.
 */
package com.cyledex.data_energistics.mixin.ae.advancedae;

import appeng.api.stacks.AEFluidKey;
import appeng.api.upgrades.IUpgradeInventory;
import appeng.api.upgrades.MachineUpgradesChanged;
import appeng.helpers.externalstorage.GenericStackInv;
import appeng.util.inv.AppEngInternalInventory;

import com.cyledex.data_energistics.common.upgrade.production.MultiplicationCardOutput;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;
import net.pedroksl.advanced_ae.common.entities.ReactionChamberEntity;
import net.pedroksl.advanced_ae.recipes.ReactionChamberRecipe;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(ReactionChamberEntity.class)
public abstract class AdvancedAeReactionChamberMixin {
    /**
     * Shadows bind to the chamber's own methods, so the handlers read its live upgrades, tank and
     * current recipe.
     */
    @Shadow
    public abstract IUpgradeInventory getUpgrades();

    @Shadow
    public abstract GenericStackInv getTank();

    @Shadow
    public abstract @Nullable ReactionChamberRecipe getTask();

    /**
     * Replaces the third argument of UpgradeInventories.forMachine in the constructor, the
     * upgrade-change callback, with a wrapper around it.
     */
    @ModifyArg(
            method = "<init>",
            at = @At(
                    value = "INVOKE",
                    target = "Lappeng/api/upgrades/UpgradeInventories;forMachine(Lnet/minecraft/world/level/ItemLike;ILappeng/api/upgrades/MachineUpgradesChanged;)Lappeng/api/upgrades/IUpgradeInventory;"
            ),
            index = 2
    )
    private MachineUpgradesChanged dataEnergistics$wakeOnUpgradeChange(MachineUpgradesChanged original) {
        return () -> {
            // The original callback runs first, so the chamber's own response to the change is
            // kept. Then, if the main node is in a grid, the tick manager wakes the device so it
            // re-evaluates its work with the new upgrades.
            original.onUpgradesChanged();
            ((ReactionChamberEntity) (Object) this).getMainNode().ifPresent((grid, node) ->
                    grid.getTickManager().wakeDevice(node));
        };
    }

    /**
     * Runs before the original hasCraftWork; setting a return value cancels it, while returning
     * normally lets the original decide.
     */
    @Inject(method = "hasCraftWork", at = @At("HEAD"), cancellable = true)
    private void dataEnergistics$checkFluidOutputCapacity(CallbackInfoReturnable<Boolean> cir) {
        if (!MultiplicationCardOutput.isInstalled(this.getUpgrades())) {
            return;
        }

        var task = this.getTask();
        // With no recipe, or a recipe that makes items, there is no fluid to size, so the original
        // check proceeds.
        if (task == null || task.isItemOutput()) {
            return;
        }

        // The limit is checked against the adjusted amount, because the fluid read later in these
        // methods is adjusted the same way.
        var output = MultiplicationCardOutput.boostExternalOutput(task.getResultFluid(), this.getUpgrades());
        // For example, an adjusted stack of 2000 units against a tank maximum of 1000 for that
        // fluid key reports no craft work.
        if (output.getAmount() > this.getTank().getMaxAmount(AEFluidKey.of(output))) {
            cir.setReturnValue(false);
        }
    }

    /**
     * Every getResultItem call in both methods yields the adjusted stack, so both work with the
     * same value.
     */
    @ModifyExpressionValue(
            method = {"hasCraftWork", "tickingRequest"},
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/pedroksl/advanced_ae/recipes/ReactionChamberRecipe;getResultItem()Lnet/minecraft/world/item/ItemStack;"
            )
    )
    private ItemStack dataEnergistics$multiplyItemOutput(ItemStack output) {
        return MultiplicationCardOutput.boostExternalOutput(output, this.getUpgrades());
    }

    /**
     * Wraps output insertion in the same two methods, simulated or not; without the card the
     * original insertItem runs unchanged.
     */
    @WrapOperation(
            method = {"hasCraftWork", "tickingRequest"},
            at = @At(
                    value = "INVOKE",
                    target = "Lappeng/util/inv/AppEngInternalInventory;insertItem(ILnet/minecraft/world/item/ItemStack;Z)Lnet/minecraft/world/item/ItemStack;"
            )
    )
    private ItemStack dataEnergistics$insertCompleteOutput(AppEngInternalInventory inventory, int slot,
                                                           ItemStack output, boolean simulate,
                                                           Operation<ItemStack> original) {
        return MultiplicationCardOutput.isInstalled(this.getUpgrades())
                ? MultiplicationCardOutput.insertExternalOutput(inventory, slot, output, simulate, this.getUpgrades())
                : original.call(inventory, slot, output, simulate);
    }

    /**
     * In pushOutResult every insertItem call goes to restoreExternalOutput, with no card check and
     * without calling the original operation.
     */
    @WrapOperation(
            method = "pushOutResult",
            at = @At(
                    value = "INVOKE",
                    target = "Lappeng/util/inv/AppEngInternalInventory;insertItem(ILnet/minecraft/world/item/ItemStack;Z)Lnet/minecraft/world/item/ItemStack;"
            )
    )
    private ItemStack dataEnergistics$restoreExportRemainder(AppEngInternalInventory inventory, int slot,
                                                             ItemStack output, boolean simulate,
                                                             Operation<ItemStack> original) {
        return MultiplicationCardOutput.restoreExternalOutput(inventory, slot, output, simulate);
    }

    /**
     * Same substitution as for items, applied to the recipe's fluid result.
     */
    @ModifyExpressionValue(
            method = {"hasCraftWork", "tickingRequest"},
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/pedroksl/advanced_ae/recipes/ReactionChamberRecipe;getResultFluid()Lnet/neoforged/neoforge/fluids/FluidStack;"
            )
    )
    private FluidStack dataEnergistics$multiplyFluidOutput(FluidStack output) {
        return MultiplicationCardOutput.boostExternalOutput(output, this.getUpgrades());
    }
}
