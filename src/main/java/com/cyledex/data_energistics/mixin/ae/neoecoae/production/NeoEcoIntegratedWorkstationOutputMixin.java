/*
 * Adds multiplication card support to the NeoECO integrated working station. Item and fluid recipe
 * outputs are boosted wherever hasCraftWork and tickingRequest read them. Inserts into outputInv
 * go through MultiplicationCardOutput's insert when the card is installed. Stacks that
 * pushOutResult writes back into outputInv go through its restore method. The upgrade-change
 * callback is also wrapped so the grid node is woken when upgrades change, letting the station
 * recheck work at once.
 */
package com.cyledex.data_energistics.mixin.ae.neoecoae.production;

import appeng.api.upgrades.IUpgradeInventory;
import appeng.api.upgrades.MachineUpgradesChanged;
import appeng.util.inv.AppEngInternalInventory;

import cn.dancingsnow.neoecoae.blocks.entity.ECOIntegratedWorkingStationBlockEntity;

import com.cyledex.data_energistics.common.upgrade.production.MultiplicationCardOutput;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Pseudo
@Mixin(ECOIntegratedWorkingStationBlockEntity.class)
public abstract class NeoEcoIntegratedWorkstationOutputMixin {
    /**
     * The output inventory, compared by identity, decides which inserts are rerouted.
     */
    @Shadow @Final protected AppEngInternalInventory outputInv;

    @Shadow public abstract IUpgradeInventory getUpgrades();

    /**
     * Index 2 is the MachineUpgradesChanged argument passed to UpgradeInventories.forMachine in
     * the constructor; the returned lambda replaces it.
     */
    @ModifyArg(
            method = "<init>",
            at = @At(value = "INVOKE", target = "Lappeng/api/upgrades/UpgradeInventories;forMachine(Lnet/minecraft/world/level/ItemLike;ILappeng/api/upgrades/MachineUpgradesChanged;)Lappeng/api/upgrades/IUpgradeInventory;"),
            index = 2
    )
    private MachineUpgradesChanged dataEnergistics$wakeOnUpgradeChange(MachineUpgradesChanged original) {
        // The original callback runs first, then the node's grid tick manager wakes the device. If
        // the main node has no grid yet, ifPresent skips the wake.
        return () -> {
            original.onUpgradesChanged();
            ((ECOIntegratedWorkingStationBlockEntity) (Object) this).getMainNode()
                    .ifPresent((grid, node) -> grid.getTickManager().wakeDevice(node));
        };
    }

    /**
     * Boosting in both methods keeps the work check and the actual craft on the same multiplied
     * item amount.
     */
    @ModifyExpressionValue(
            method = {"hasCraftWork", "tickingRequest"},
            at = @At(value = "INVOKE", target = "Lcn/dancingsnow/neoecoae/recipe/IntegratedWorkingStationRecipe;itemOutput()Lnet/minecraft/world/item/ItemStack;")
    )
    private ItemStack dataEnergistics$multiplyItemOutput(ItemStack output) {
        return MultiplicationCardOutput.boostExternalOutput(output, this.getUpgrades());
    }

    /**
     * Fluid outputs get the same boost, so a recipe with both item and fluid output scales both.
     */
    @ModifyExpressionValue(
            method = {"hasCraftWork", "tickingRequest"},
            at = @At(value = "INVOKE", target = "Lcn/dancingsnow/neoecoae/recipe/IntegratedWorkingStationRecipe;fluidOutput()Lnet/neoforged/neoforge/fluids/FluidStack;")
    )
    private FluidStack dataEnergistics$multiplyFluidOutput(FluidStack output) {
        return MultiplicationCardOutput.boostExternalOutput(output, this.getUpgrades());
    }

    /**
     * The same insert call is wrapped in hasCraftWork, where it may be a simulation, and in
     * tickingRequest, so the check and the real insert use matching logic.
     */
    @WrapOperation(
            method = {"hasCraftWork", "tickingRequest"},
            at = @At(value = "INVOKE", target = "Lappeng/util/inv/AppEngInternalInventory;insertItem(ILnet/minecraft/world/item/ItemStack;Z)Lnet/minecraft/world/item/ItemStack;")
    )
    private ItemStack dataEnergistics$insertCompleteOutput(
            AppEngInternalInventory inventory,
            int slot,
            ItemStack output,
            boolean simulate,
            Operation<ItemStack> original
    ) {
        // Inserts into other inventories, or into outputInv without the card, keep the original
        // behaviour.
        if (inventory == this.outputInv && MultiplicationCardOutput.isInstalled(this.getUpgrades())) {
            return MultiplicationCardOutput.insertExternalOutput(inventory, slot, output, simulate, this.getUpgrades());
        }
        return original.call(inventory, slot, output, simulate);
    }

    /**
     * Stacks that pushOutResult inserts back into outputInv go through restoreExternalOutput;
     * inserts into any other inventory are untouched.
     */
    @WrapOperation(
            method = "pushOutResult",
            at = @At(value = "INVOKE", target = "Lappeng/util/inv/AppEngInternalInventory;insertItem(ILnet/minecraft/world/item/ItemStack;Z)Lnet/minecraft/world/item/ItemStack;")
    )
    private ItemStack dataEnergistics$restoreExportRemainder(
            AppEngInternalInventory inventory,
            int slot,
            ItemStack remainder,
            boolean simulate,
            Operation<ItemStack> original
    ) {
        // The restore path runs whether or not the card is installed, because only the inventory
        // identity is checked here.
        return inventory == this.outputInv
                ? MultiplicationCardOutput.restoreExternalOutput(inventory, slot, remainder, simulate)
                : original.call(inventory, slot, remainder, simulate);
    }
}
