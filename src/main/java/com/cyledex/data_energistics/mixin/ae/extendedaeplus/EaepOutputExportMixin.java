/*
 * Reroutes the item insert inside FCUtil.ejectInv so that leftovers written back to slot 0 of a
 * super circuit cutter's or super crystal assembler's output inventory go through
 * MultiplicationCardOutput.restoreExternalOutput. Every other insert keeps the original call.
 * @Pseudo lets the mixin load even when the target class is absent.
 */
package com.cyledex.data_energistics.mixin.ae.extendedaeplus;

import appeng.api.inventories.InternalInventory;
import appeng.util.inv.AppEngInternalInventory;
import appeng.util.inv.InternalInventoryHost;

import com.extendedae_plus.content.crystal.SuperCrystalAssemblerBlockEntity;
import com.extendedae_plus.content.cutter.SuperCircuitCutterBlockEntity;
import com.cyledex.data_energistics.common.upgrade.production.MultiplicationCardOutput;
import com.glodblock.github.extendedae.util.FCUtil;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

@Pseudo
@Mixin(FCUtil.class)
public abstract class EaepOutputExportMixin {
    @WrapOperation(method = "ejectInv", at = @At(value = "INVOKE", target = "Lappeng/api/inventories/InternalInventory;insertItem(ILnet/minecraft/world/item/ItemStack;Z)Lnet/minecraft/world/item/ItemStack;"))
    private static ItemStack dataEnergistics$restoreExportRemainder(
            InternalInventory inventory,
            int slot,
            ItemStack remainder,
            boolean simulate,
            Operation<ItemStack> original
    ) {
        // Only an AppEngInternalInventory exposes getHost, and only slot 0 is handled, so other
        // slots and other inventory types fall through to the original insert.
        if (slot == 0 && inventory instanceof AppEngInternalInventory itemInventory) {
            InternalInventoryHost host = itemInventory.getHost();
            // The identity check against getOutput keeps other inventories owned by the same
            // machine on the normal insert path.
            if (host instanceof SuperCircuitCutterBlockEntity cutter && cutter.getOutput() == inventory
                    || host instanceof SuperCrystalAssemblerBlockEntity assembler && assembler.getOutput() == inventory) {
                return MultiplicationCardOutput.restoreExternalOutput(inventory, slot, remainder, simulate);
            }
        }
        return original.call(inventory, slot, remainder, simulate);
    }
}
