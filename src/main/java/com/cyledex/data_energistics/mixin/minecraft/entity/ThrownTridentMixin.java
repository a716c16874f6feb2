/*
 * Gives thrown tridents a synced boolean that says whether the weapon item is a `DataTridentItem`.
 * It also runs `TridentMobField` every tick and sets a fixed base damage for data tridents. The
 * flag is recomputed after every constructor and after loading from save, which are the points
 * where the weapon item may change. Entity data carries it to clients, where
 * `usesDataTridentTexture` reads it. The damage hook swaps the base value before vanilla's
 * enchantment modification.
 */
package com.cyledex.data_energistics.mixin.minecraft.entity;

import com.cyledex.data_energistics.common.entity.projectile.DataTridentAppearance;
import com.cyledex.data_energistics.common.item.trident.DataTridentItem;
import com.cyledex.data_energistics.common.item.trident.TridentMobField;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ThrownTrident.class)
public abstract class ThrownTridentMixin implements DataTridentAppearance {
    /**
     * Defined statically against `ThrownTrident`, so every trident entity, data or not, carries
     * this extra data slot.
     */
    @Unique
    private static final EntityDataAccessor<Boolean> DATA_ENERGISTICS_DATA_TRIDENT =
        SynchedEntityData.defineId(ThrownTrident.class, EntityDataSerializers.BOOLEAN);

    @Inject(method = "defineSynchedData", at = @At("RETURN"))
    private void dataEnergistics$defineTextureIdentity(
        SynchedEntityData.Builder builder,
        CallbackInfo callback
    ) {
        // There is no separate Data Trident entity type, so replicate the one flag the renderer needs.
        builder.define(DATA_ENERGISTICS_DATA_TRIDENT, false);
    }

    // Applied after every constructor so each creation path syncs the flag.
    @Inject(method = "<init>*", at = @At("RETURN"), require = 3)
    private void dataEnergistics$initializeTextureIdentity(CallbackInfo callback) {
        dataEnergistics$syncTextureIdentity();
    }

    @Inject(method = "readAdditionalSaveData", at = @At("RETURN"))
    private void dataEnergistics$restoreTextureIdentity(CompoundTag output, CallbackInfo callback) {
        // Loading can replace the weapon item after construction, so the flag is recomputed from
        // the restored stack.
        dataEnergistics$syncTextureIdentity();
    }

    @Inject(method = "tick", at = @At("HEAD"))
    private void dataEnergistics$tickMobField(CallbackInfo callback) {
        // Runs at the head of `tick`, before vanilla's own tick logic for the trident.
        TridentMobField.tick((ThrownTrident) (Object) this);
    }

    @Unique
    private void dataEnergistics$syncTextureIdentity() {
        ThrownTrident trident = (ThrownTrident) (Object) this;
        // Setting entity data on the server replicates the value to clients tracking the trident.
        trident.getEntityData().set(
            DATA_ENERGISTICS_DATA_TRIDENT,
            trident.getWeaponItem().getItem() instanceof DataTridentItem
        );
    }

    @Override
    public boolean usesDataTridentTexture() {
        // Reads the synced value rather than the weapon item, so it gives the server's result on
        // the client too.
        return ((ThrownTrident) (Object) this).getEntityData().get(DATA_ENERGISTICS_DATA_TRIDENT);
    }

    // Only the base damage is replaced; vanilla's enchantment modification still applies on top.
    @WrapOperation(
        method = "onHitEntity",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/world/item/enchantment/EnchantmentHelper;modifyDamage(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/damagesource/DamageSource;F)F"
        )
    )
    private float dataEnergistics$dataTridentDamage(
        ServerLevel level,
        ItemStack weapon,
        Entity entity,
        DamageSource source,
        float ignoredBaseDamage,
        Operation<Float> modifyDamage
    ) {
        // A data trident always starts from 17.0 whatever base damage vanilla computed; any other
        // trident keeps vanilla's value unchanged.
        float baseDamage = weapon.getItem() instanceof DataTridentItem ? 17.0F : ignoredBaseDamage;
        return modifyDamage.call(level, weapon, entity, source, baseDamage);
    }
}
