/*
 * Accessor that writes the customName field of AE2 base block entities, so outside code can
 * replace that value, null included.
 */
package com.cyledex.data_energistics.mixin.ae.ae2.accessor;

import appeng.blockentity.AEBaseBlockEntity;

import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(AEBaseBlockEntity.class)
public interface AEBaseBlockEntityNameAccessor {
    @Accessor("customName")
    void dataEnergistics$setCustomName(@Nullable Component customName);
}
