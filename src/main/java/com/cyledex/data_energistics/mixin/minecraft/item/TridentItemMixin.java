/*
 * Changes vanilla trident behaviour for data tridents and leaves other tridents as they are. A
 * data trident is never reported as too damaged to use. Its throw speed constant is scaled by 1.5.
 * Its riptide spin-attack damage argument is replaced with a fixed value. Each hook checks whether
 * the stack's item, or the item instance itself, is a DataTridentItem.
 */
package com.cyledex.data_energistics.mixin.minecraft.item;

import com.cyledex.data_energistics.common.item.trident.DataTridentItem;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TridentItem;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(TridentItem.class)
public abstract class TridentItemMixin {

    // Data tridents never count as "too damaged to use"; durability does not gate them.
    @Inject(method = "isTooDamagedToUse", at = @At("HEAD"), cancellable = true)
    private static void dataEnergistics$energyInsteadOfDurability(ItemStack stack, CallbackInfoReturnable<Boolean> cir) {
        if ((Object) stack.getItem() instanceof DataTridentItem) {
            cir.setReturnValue(false);
        }
    }

    /**
     * Replaces the 2.5F literal in releaseUsing. For a data trident the speed becomes 2.5 × 1.5 =
     * 3.75, and other tridents keep 2.5.
     */
    @ModifyConstant(method = "releaseUsing", constant = @Constant(floatValue = 2.5F))
    private float dataEnergistics$dataTridentThrowSpeed(float original) {
        // The cast through Object lets the instanceof compile against the mixin type, and at
        // runtime this is the TridentItem instance being used.
        return (Object) this instanceof DataTridentItem ? original * 1.5F : original;
    }

    /**
     * Index 1 selects the float parameter of startAutoSpinAttack(int, float, ItemStack).
     */
    @ModifyArg(
            method = "releaseUsing",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/player/Player;startAutoSpinAttack(IFLnet/minecraft/world/item/ItemStack;)V"
            ),
            index = 1
    )
    private float dataEnergistics$dataTridentRiptideDamage(float original) {
        // A data trident passes a fixed 17 whatever vanilla computed, and other tridents keep the
        // original value.
        return (Object) this instanceof DataTridentItem ? 17.0F : original;
    }
}
