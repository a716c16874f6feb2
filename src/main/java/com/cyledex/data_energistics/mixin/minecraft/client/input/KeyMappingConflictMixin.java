/*
 * Hooks KeyMapping so chord mappings join key-release tracking and the conflict check, judging
 * conflicts on the full chord instead of only the primary key.
 */
package com.cyledex.data_energistics.mixin.minecraft.client.input;

import com.cyledex.data_energistics.util.input.KeyChordMapping;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/// Makes Vanilla and NeoForge use all modifiers together when resolving conflicts.
@Mixin(KeyMapping.class)
public abstract class KeyMappingConflictMixin {
    /// Forwards physical key releases to the chord tracking.
    @Inject(method = "set", at = @At("HEAD"))
    private static void dataEnergistics$releaseFullChord(InputConstants.Key key, boolean down, CallbackInfo ci) {
        // Presses pass through untouched. Only releases are forwarded, and this happens before
        // Vanilla updates the key state.
        if (!down) KeyChordMapping.releaseKey(key);
    }

    @Inject(method = "same", at = @At("HEAD"), cancellable = true)
    private void dataEnergistics$compareFullChord(KeyMapping other, CallbackInfoReturnable<Boolean> callback) {
        // When the other mapping is a chord, its own same decides, with this mapping as the
        // argument. Otherwise the original comparison runs.
        if (other instanceof KeyChordMapping mapping) callback.setReturnValue(mapping.same((KeyMapping) (Object) this));
    }
}
