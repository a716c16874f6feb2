/*
 * Boosts crystal growth chamber output by the multiplication card only at the moment a seed
 * matures. The wrapped CrystalSeedItem.grow call in serverTick still runs as usual. Its result is
 * then classified, and only a matured crystal is passed to boostExternalOutput, so intermediate
 * growth steps keep their normal stack.
 */
package com.cyledex.data_energistics.mixin.ae.ae2cs.production;

import appeng.api.upgrades.IUpgradeInventory;

import com.cyledex.data_energistics.common.upgrade.production.MultiplicationCardOutput;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import io.github.lounode.ae2cs.common.block.entity.CrystalGrowthChamberBlockEntity;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

@Pseudo
@Mixin(CrystalGrowthChamberBlockEntity.class)
public abstract class Ae2CsCrystalGrowthOutputMixin {
    @Shadow
    public abstract IUpgradeInventory getUpgrades();

    @WrapOperation(method = "serverTick", at = @At(value = "INVOKE", target = "Lio/github/lounode/ae2cs/common/item/CrystalSeedItem;grow(Lnet/minecraft/world/item/ItemStack;I)Lnet/minecraft/world/item/ItemStack;"))
    private ItemStack dataEnergistics$multiplyMatureCrystals(
            ItemStack seed, int growth, Operation<ItemStack> original) {
        // Captured before the original grow call, so the comparison uses the seed's item as it was
        // on entry, whatever grow does to that stack.
        Item seedItem = seed.getItem();
        ItemStack result = original.call(seed, growth);
        // A result of the same item is a seed still growing; any other item is a matured crystal and gets boosted.
        return result.getItem() == seedItem ? result
                : MultiplicationCardOutput.boostExternalOutput(result, getUpgrades());
    }
}
