/*
 * Changes how the side configuration component treats the remainder rejected during item export,
 * for four production machine types. In tickAppEngInv, the first BaseInternalInventory.addItems
 * call is wrapped. For a crystal aggregator, circuit etcher, crystal pulverizer or crystal growth
 * chamber host, the remainder is handed to MultiplicationCardOutput.restoreExternalOutput together
 * with the slot it was exported from. Every other host keeps the original addItems call.
 */
package com.cyledex.data_energistics.mixin.ae.ae2cs.production;

import appeng.api.inventories.BaseInternalInventory;

import com.cyledex.data_energistics.common.upgrade.production.MultiplicationCardOutput;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import io.github.lounode.ae2cs.common.block.entity.CircuitEtcherBlockEntity;
import io.github.lounode.ae2cs.common.block.entity.CrystalAggregatorBlockEntity;
import io.github.lounode.ae2cs.common.block.entity.CrystalGrowthChamberBlockEntity;
import io.github.lounode.ae2cs.common.block.entity.CrystalPulverizerBlockEntity;
import io.github.lounode.ae2cs.common.machine.IMachineHost;
import io.github.lounode.ae2cs.common.machine.MachineComponentContainer;
import io.github.lounode.ae2cs.common.machine.component.SideConfigComponent;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

@Pseudo
@Mixin(SideConfigComponent.class)
public abstract class Ae2CsOutputExportMixin {
    /**
     * The container gives access to the host machine that owns this component.
     */
    @Shadow
    private MachineComponentContainer container;

    @WrapOperation(method = "tickAppEngInv", at = @At(value = "INVOKE", target = "Lappeng/api/inventories/BaseInternalInventory;addItems(Lnet/minecraft/world/item/ItemStack;Z)Lnet/minecraft/world/item/ItemStack;", ordinal = 0))
    private ItemStack dataEnergistics$restoreRejectedExport(
            BaseInternalInventory inventory, ItemStack remainder, boolean simulate,
            Operation<ItemStack> original, @Local(index = 16) int sourceSlot) {
        IMachineHost host = container.host();
        // The host is checked on every call, and only these four types are redirected.
        if (!((Object) host instanceof CrystalAggregatorBlockEntity)
                && !((Object) host instanceof CircuitEtcherBlockEntity)
                && !((Object) host instanceof CrystalPulverizerBlockEntity)
                && !((Object) host instanceof CrystalGrowthChamberBlockEntity))
            return original.call(inventory, remainder, simulate);
        // The source slot comes from local index 16 of tickAppEngInv, so this hook depends on that
        // method's local variable layout.
        return MultiplicationCardOutput.restoreExternalOutput(inventory, sourceSlot, remainder, simulate);
    }
}
