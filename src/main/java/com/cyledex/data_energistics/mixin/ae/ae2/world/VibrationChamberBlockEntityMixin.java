/*
 * Scales the power a vibration chamber feeds into its grid by the multiplication card in the
 * chamber's own upgrade inventory. Only the amount argument of one injectPower call inside
 * tickingRequest is rewritten, and MultiplicationCardOutput.boostExternalPower supplies the new
 * value.
 */
package com.cyledex.data_energistics.mixin.ae.ae2.world;

import appeng.api.upgrades.IUpgradeInventory;
import appeng.blockentity.misc.VibrationChamberBlockEntity;

import com.cyledex.data_energistics.common.upgrade.production.MultiplicationCardOutput;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(VibrationChamberBlockEntity.class)
public abstract class VibrationChamberBlockEntityMixin {
    /**
     * Shadowed so the boost reads this machine's upgrades and not those of any other machine.
     */
    @Shadow
    public abstract IUpgradeInventory getUpgrades();

    /// Boosts the amount passed to the second `IEnergyService#injectPower` call in `tickingRequest`.
    @ModifyArg(method = "tickingRequest", at = @At(value = "INVOKE", target = "Lappeng/api/networking/energy/IEnergyService;injectPower(DLappeng/api/config/Actionable;)D", ordinal = 1), index = 0)
    private double dataEnergistics$multiplyGeneratedPower(double power) {
        return MultiplicationCardOutput.boostExternalPower(power, getUpgrades());
    }
}
