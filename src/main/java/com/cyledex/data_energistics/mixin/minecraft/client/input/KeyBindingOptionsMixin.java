/*
 * Tracks whether Options.load is running and, at the end of NeoForge's processOptionsForge pass,
 * hands the same field access to every KeyChordMapping. Each chord can then read or save its extra
 * modifier data alongside the ordinary key options.
 */
package com.cyledex.data_energistics.mixin.minecraft.client.input;

import com.cyledex.data_energistics.util.input.KeyChordMapping;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/// Synchronises key chords through Minecraft and Forge options.
@Mixin(Options.class)
public abstract class KeyBindingOptionsMixin {
    @Shadow public KeyMapping[] keyMappings;

    /**
     * True only between the start and return of load(boolean), which tells each chord whether
     * processOptionsForge is reading or writing.
     */
    @Unique private boolean dataEnergistics$loading;

    /// Flags that options are currently being loaded rather than saved.
    @Inject(method = "load(Z)V", at = @At("HEAD"))
    private void dataEnergistics$beginLoading(boolean limited, CallbackInfo ci) {
        dataEnergistics$loading = true;
    }

    @Inject(method = "load(Z)V", at = @At("RETURN"))
    private void dataEnergistics$finishLoading(boolean limited, CallbackInfo ci) {
        dataEnergistics$loading = false;
    }

    /**
     * Runs at TAIL, after the standard key entries are processed. remap = false keeps the NeoForge
     * method name unmapped.
     */
    @Inject(method = "processOptionsForge", at = @At("TAIL"), remap = false)
    private void dataEnergistics$processModifierChords(Options.FieldAccess access, CallbackInfo ci) {
        for (var mapping : keyMappings) {
            if (mapping instanceof KeyChordMapping chord) chord.processOptions(access, dataEnergistics$loading);
        }
    }
}
