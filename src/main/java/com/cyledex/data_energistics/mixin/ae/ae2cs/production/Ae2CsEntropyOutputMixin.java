/*
 * Multiplies every output of the entropy variation reaction chamber when a multiplication card is
 * installed, and holds the reaction back unless the whole boosted batch fits. The first hook
 * replaces the list from getRecipeOutput with boosted copies. The second runs just before
 * consumeInputs and cancels the rest of serverTick when CrystalScienceOutputBatch reports that not
 * all outputs can be inserted. Inputs are therefore not consumed in a tick whose outputs do not
 * all fit. The two hooks connect only through the outputs local of serverTick.
 */
package com.cyledex.data_energistics.mixin.ae.ae2cs.production;

import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.GenericStack;
import appeng.api.upgrades.IUpgradeInventory;
import appeng.helpers.externalstorage.GenericStackInv;

import com.cyledex.data_energistics.common.upgrade.production.MultiplicationCardOutput;
import com.cyledex.data_energistics.integration.ae.ae2cs.production.CrystalScienceOutputBatch;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;

import io.github.lounode.ae2cs.common.block.entity.EntropyVariationReactionChamberBlockEntity;

import java.util.ArrayList;
import java.util.List;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(EntropyVariationReactionChamberBlockEntity.class)
public abstract class Ae2CsEntropyOutputMixin {
    /**
     * The machine's own action source, passed on so the fit check simulates insertion as this
     * machine.
     */
    @Final
    @Shadow
    private IActionSource actionSource;

    @Shadow
    public abstract IUpgradeInventory getUpgrades();

    @Shadow
    public abstract GenericStackInv getOutputInv();

    @ModifyExpressionValue(method = "serverTick", at = @At(value = "INVOKE", target = "Lio/github/lounode/ae2cs/common/block/entity/EntropyVariationReactionChamberBlockEntity;getRecipeOutput(Lappeng/recipes/entropy/EntropyRecipe;)Ljava/util/List;"))
    private List<GenericStack> dataEnergistics$multiplyGeneratedOutputs(List<GenericStack> outputs) {
        // With no card, the original list object is returned, so serverTick sees exactly what it
        // did before.
        if (!MultiplicationCardOutput.isInstalled(getUpgrades()))
            return outputs;
        // Each stack keeps its key and only its amount is scaled. If the card's factor were 2, an
        // output of 3 would become 6.
        var result = new ArrayList<GenericStack>(outputs.size());
        for (var output : outputs)
            result.add(new GenericStack(output.what(),
                    MultiplicationCardOutput.boostExternalAmount(output.amount(), getUpgrades())));
        return result;
    }

    @Inject(method = "serverTick", at = @At(value = "INVOKE", target = "Lio/github/lounode/ae2cs/common/block/entity/EntropyVariationReactionChamberBlockEntity;consumeInputs(Lappeng/recipes/entropy/EntropyRecipe;)Z"), cancellable = true)
    private void dataEnergistics$checkWholeOutputBatch(
            CallbackInfo ci, @Local(ordinal = 0) List<GenericStack> outputs) {
        // The card check comes first, so machines without a card skip the batch check and keep the
        // original insertion behaviour. The captured outputs list is the first List<GenericStack>
        // local, which is the value returned by the boost hook above.
        if (MultiplicationCardOutput.isInstalled(getUpgrades())
                && !CrystalScienceOutputBatch.canInsertAll(getOutputInv(), outputs, actionSource))
            ci.cancel();
    }
}
