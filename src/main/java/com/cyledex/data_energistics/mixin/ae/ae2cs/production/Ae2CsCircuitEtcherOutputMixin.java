/*
 * Applies the multiplication card to circuit etcher output in two steps that must agree. First,
 * the stack returned by the recipe's assemble call in serverTick is boosted. Then, when a card is
 * installed, the insertion into the output inventory goes through
 * MultiplicationCardOutput.insertExternalOutput instead of insertItem, so the boosted stack takes
 * the card-aware insertion path. Without a card, the original insertion runs unchanged. @Pseudo
 * lets Mixin skip this class quietly when the target is absent.
 */
package com.cyledex.data_energistics.mixin.ae.ae2cs.production;

import appeng.api.upgrades.IUpgradeInventory;
import appeng.util.inv.AppEngInternalInventory;

import com.cyledex.data_energistics.common.upgrade.production.MultiplicationCardOutput;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import io.github.lounode.ae2cs.common.block.entity.CircuitEtcherBlockEntity;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

@Pseudo
@Mixin(CircuitEtcherBlockEntity.class)
public abstract class Ae2CsCircuitEtcherOutputMixin {
    @Shadow
    public abstract IUpgradeInventory getUpgrades();

    @ModifyExpressionValue(method = "serverTick", at = @At(value = "INVOKE", target = "Lio/github/lounode/ae2cs/common/recipe/circuit_etcher/CircuitEtcherRecipe;assemble(Lio/github/lounode/ae2cs/common/recipe/input/ThreeItemStackRecipeInput;Lnet/minecraft/core/HolderLookup$Provider;)Lnet/minecraft/world/item/ItemStack;"))
    private ItemStack dataEnergistics$multiplyGeneratedOutput(ItemStack output) {
        // The upgrades are read on each call, so adding or removing a card takes effect on the
        // next crafted stack.
        return MultiplicationCardOutput.boostExternalOutput(output, getUpgrades());
    }

    /**
     * With no ordinal, this wraps every insertItem call on an AppEngInternalInventory inside
     * serverTick, not only the output insertion.
     */
    @WrapOperation(method = "serverTick", at = @At(value = "INVOKE", target = "Lappeng/util/inv/AppEngInternalInventory;insertItem(ILnet/minecraft/world/item/ItemStack;Z)Lnet/minecraft/world/item/ItemStack;"))
    private ItemStack dataEnergistics$insertCompleteOutput(
            AppEngInternalInventory inventory, int slot, ItemStack output, boolean simulate,
            Operation<ItemStack> original) {
        return MultiplicationCardOutput.isInstalled(getUpgrades())
                ? MultiplicationCardOutput.insertExternalOutput(inventory, slot, output, simulate, getUpgrades())
                : original.call(inventory, slot, output, simulate);
    }
}
