/*
 * Accessor that writes the customName field of AE2 base parts from outside code, accepting null as
 * the parameter allows.
 */
package com.cyledex.data_energistics.mixin.ae.ae2.accessor;

import appeng.parts.AEBasePart;

import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(AEBasePart.class)
public interface AEBasePartNameAccessor {
    @Accessor("customName")
    void dataEnergistics$setCustomName(@Nullable Component customName);
}
