/*
 * Gives the crystal aggregator the same two-step multiplication card handling. The stack from the
 * aggregator recipe's assemble call in serverTick is passed through boostExternalOutput. Every
 * later insertItem into an internal inventory in that method then goes to insertExternalOutput
 * while a card is installed, so the larger stack is inserted by the card-aware code. With no card,
 * both hooks leave the original behaviour in place. @Pseudo keeps mixin loading from failing when
 * the aggregator class is not present.
 */
package com.cyledex.data_energistics.mixin.ae.ae2cs.production;

import appeng.api.upgrades.IUpgradeInventory;
import appeng.util.inv.AppEngInternalInventory;

import com.cyledex.data_energistics.common.upgrade.production.MultiplicationCardOutput;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import io.github.lounode.ae2cs.common.block.entity.CrystalAggregatorBlockEntity;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

@Pseudo
@Mixin(CrystalAggregatorBlockEntity.class)
public abstract class Ae2CsCrystalAggregatorOutputMixin {
    @Shadow
    public abstract IUpgradeInventory getUpgrades();

    @ModifyExpressionValue(method = "serverTick", at = @At(value = "INVOKE", target = "Lio/github/lounode/ae2cs/common/recipe/crystal_aggregator/CrystalAggregatorRecipe;assemble(Lio/github/lounode/ae2cs/common/recipe/input/ThreeItemStackRecipeInput;Lnet/minecraft/core/HolderLookup$Provider;)Lnet/minecraft/world/item/ItemStack;"))
    private ItemStack dataEnergistics$multiplyGeneratedOutput(ItemStack output) {
        // The boost applies to the assembled result before serverTick uses it.
        return MultiplicationCardOutput.boostExternalOutput(output, getUpgrades());
    }

    /**
     * The card check is repeated here instead of trusting the earlier boost. A card removed
     * between the two calls therefore sends the stack through the original insertItem.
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
