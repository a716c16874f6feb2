/*
 * Calls each trident handler through AppliedMixin for both the registered Data Trident and a plain
 * TridentItem in one loop. Every change is thereby shown to apply only to the Data Trident, while
 * the plain trident keeps vanilla's values.
 */
package com.cyledex.data_energistics.mixin.minecraft.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.cyledex.data_energistics.common.data.DEItems;
import com.cyledex.data_energistics.mixin.AppliedMixin;
import com.cyledex.data_energistics.mixin.minecraft.entity.ThrownTridentMixin;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TridentItem;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** The Data Trident's changes to vanilla's trident, as the trident mixins make them; any other trident keeps vanilla's. */
class TridentMixinsTest {
    @Test
    void onlyTheDataTridentIgnoresDurabilityFliesFasterAndHitsAndSpinsForSeventeen() throws Throwable {
        StandInLoader.start(Dist.DEDICATED_SERVER);
        var item = new AppliedMixin(TridentItemMixin.class, TridentItem.class);
        var thrown = new AppliedMixin(ThrownTridentMixin.class, ThrownTrident.class);
        TridentItem data = DEItems.DATA_TRIDENT.get();
        var vanilla = new TridentItem(new Item.Properties());
        // The wrapped damage call returns its fifth argument, the incoming amount, so a handler
        // that passes through yields 8.
        Operation<Float> modify = args -> (Float) args[4];
        for (TridentItem trident : new TridentItem[] {data, vanilla}) {
            boolean isData = trident == data;
            // The callback is cancellable, so the handler can answer for the Data Trident:
            // cancelled with false, meaning never too damaged to use.
            var tooDamaged = new CallbackInfoReturnable<Boolean>("isTooDamagedToUse", true);
            item.call("dataEnergistics$energyInsteadOfDurability", trident, new ItemStack(trident), tooDamaged);
            assertEquals(isData, tooDamaged.isCancelled());
            if (isData) assertFalse(tooDamaged.getReturnValue());
            // A throw speed of 2.5 becomes 3.75 for the Data Trident, 1.5 times the input; the
            // plain trident keeps 2.5.
            assertEquals(isData ? 3.75F : 2.5F, item.call("dataEnergistics$dataTridentThrowSpeed", trident, 2.5F));
            assertEquals(isData ? 17.0F : 3.0F, item.call("dataEnergistics$dataTridentRiptideDamage", trident, 3.0F));
            // Only the stack and the amount are real arguments; the level, the hit entity and the
            // source are null, and the Data Trident's hit still comes out at 17 instead of 8.
            assertEquals(isData ? 17.0F : 8.0F, thrown.call("dataEnergistics$dataTridentDamage", null,
                    (ServerLevel) null, new ItemStack(trident), (Entity) null, (DamageSource) null, 8.0F, modify));
        }
    }
}
