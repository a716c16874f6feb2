/*
 * While the controls screen has a KeyChordMapping selected, this mixin takes over key presses, key
 * releases and mouse clicks so the whole chord is recorded at once. A key press starts a capture.
 * Escape or a non-modifier key then ends the capture, while a modifier key is only remembered.
 * Releasing that same modifier ends a modifier-only chord. The capture fields carry this state
 * across events. Every ending goes through finish, which stores the chord, clears the selection
 * and refreshes the list.
 */
package com.cyledex.data_energistics.mixin.minecraft.client.input;

import com.cyledex.data_energistics.util.input.KeyChordMapping;
import com.cyledex.data_energistics.util.input.KeyChordModifiers;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.Util;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.options.controls.KeyBindsList;
import net.minecraft.client.gui.screens.options.controls.KeyBindsScreen;
import net.neoforged.neoforge.client.settings.KeyModifier;

import org.jspecify.annotations.Nullable;
import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/// Captures the complete binding instead of letting Vanilla finish from key release.
@Mixin(KeyBindsScreen.class)
public abstract class KeyBindingEditorMixin {
    @Shadow public @Nullable KeyMapping selectedKey;
    @Shadow public long lastKeySelection;
    @Shadow private KeyBindsList keyBindsList;

    /**
     * The mapping whose capture is in progress, or null between captures; beginCapture and the
     * release check compare against it.
     */
    @Unique private @Nullable KeyMapping dataEnergistics$editing;
    /**
     * Modifier key pressed during this capture, kept as the primary key in case it is released
     * alone; UNKNOWN when none.
     */
    @Unique private InputConstants.Key dataEnergistics$modifierKey = InputConstants.UNKNOWN;
    /**
     * Modifier mask saved with modifierKey, with that key's own bit taken out.
     */
    @Unique private int dataEnergistics$modifiers;

    /// Treats modifiers as one part of the chord so first/second order does not matter.
    @Inject(method = "keyPressed", at = @At("HEAD"), cancellable = true)
    private void dataEnergistics$recordChord(int keyCode, int scanCode, int modifiers, CallbackInfoReturnable<Boolean> callback) {
        // Mappings that are not chord-capable fall through to Vanilla's normal handling.
        if (!(selectedKey instanceof KeyChordMapping mapping)) return;
        dataEnergistics$beginCapture(mapping);
        var key = InputConstants.getKey(keyCode, scanCode);
        // Escape clears the binding to UNKNOWN with no modifiers, rather than binding Escape
        // itself.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) dataEnergistics$finish(mapping, InputConstants.UNKNOWN, 0);
        else if (KeyModifier.isKeyCodeModifier(key)) {
            dataEnergistics$modifierKey = key;
            // For example, holding Ctrl and then pressing Shift stores Shift as the candidate key
            // and Ctrl as its modifiers, so pressing them in either order gives the same chord.
            dataEnergistics$modifiers = KeyChordModifiers.withoutKey(KeyChordModifiers.current(), key);
        } else {
            dataEnergistics$finish(mapping, key, KeyChordModifiers.current());
        }
        // The press is consumed so Vanilla's handler cannot also assign the key.
        callback.setReturnValue(true);
    }

    /// Lets the primary key close a modifier-only chord without waiting for another key.
    @Inject(method = "keyReleased", at = @At("HEAD"), cancellable = true)
    private void dataEnergistics$recordModifierKey(int keyCode, int scanCode, int modifiers, CallbackInfoReturnable<Boolean> callback) {
        if (!(selectedKey instanceof KeyChordMapping mapping)) return;
        // Only a release of the exact remembered modifier, within the same capture, ends it. Any
        // other release is swallowed, so capture keeps waiting.
        if (dataEnergistics$editing == mapping && dataEnergistics$modifierKey.equals(InputConstants.getKey(keyCode, scanCode))) {
            dataEnergistics$finish(mapping, dataEnergistics$modifierKey, dataEnergistics$modifiers);
        }
        // Every release is consumed while a chord mapping is selected, so Vanilla never completes
        // the binding on key release.
        callback.setReturnValue(true);
    }

    @Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true)
    private void dataEnergistics$recordMouseChord(double mouseX, double mouseY, int button, CallbackInfoReturnable<Boolean> callback) {
        if (!(selectedKey instanceof KeyChordMapping mapping)) return;
        // A mouse button ends the capture at once, with whichever modifiers are held at the click.
        dataEnergistics$finish(mapping, InputConstants.Type.MOUSE.getOrCreate(button), KeyChordModifiers.current());
        callback.setReturnValue(true);
    }

    @Unique
    private void dataEnergistics$beginCapture(KeyMapping mapping) {
        // A repeated press on the same mapping keeps any modifier already remembered. Selecting
        // another mapping resets the capture.
        if (dataEnergistics$editing == mapping) return;
        dataEnergistics$editing = mapping;
        dataEnergistics$modifierKey = InputConstants.UNKNOWN;
        dataEnergistics$modifiers = 0;
    }

    @Unique
    private void dataEnergistics$finish(KeyChordMapping mapping, InputConstants.Key key, int modifiers) {
        // The chord is stored on the mapping before options.setKey runs, so that save step sees
        // the new modifiers.
        mapping.setChord(key, modifiers);
        // Clearing selectedKey and editing ends this capture, so the next selection starts from a
        // fresh beginCapture.
        selectedKey = null;
        dataEnergistics$editing = null;
        lastKeySelection = Util.getMillis();
        Minecraft.getInstance().options.setKey(mapping, key);
        keyBindsList.resetMappingAndUpdateButtons();
    }
}
