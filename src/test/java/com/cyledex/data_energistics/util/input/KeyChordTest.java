/*
 * Checks key chords made of a key plus modifier bits. The modifier helpers strip the bit that a
 * bound key itself stands for, and pick one NeoForge KeyModifier to report. A chord matches only
 * while its modifiers are held, shadows the plain binding of the same key, and is released when
 * one of its modifiers is let go. Modifier hold state is set through InputConstants and reset
 * after each test.
 */
package com.cyledex.data_energistics.util.input;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;

import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyModifier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class KeyChordTest {
    private static final InputConstants.Key X = InputConstants.Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_X);
    private static final int CTRL = GLFW.GLFW_KEY_LEFT_CONTROL;
    private static final int SHIFT = GLFW.GLFW_KEY_LEFT_SHIFT;

    /**
     * Held keys outlast a test, so both modifiers are let go here to keep the next test from
     * starting with them down.
     */
    @AfterEach
    void releaseModifiers() {
        InputConstants.setKeyHeld(CTRL, false);
        InputConstants.setKeyHeld(SHIFT, false);
    }

    @Test
    void modifierBits() {
        var leftControl = InputConstants.Type.KEYSYM.getOrCreate(CTRL);
        // Left Control removes only the CONTROL bit, the unknown key clears every bit, and 8 is
        // refused as a modifier mask.
        assertEquals(KeyChordModifiers.SHIFT, KeyChordModifiers.withoutKey(KeyChordModifiers.CONTROL | KeyChordModifiers.SHIFT, leftControl));
        assertEquals(0, KeyChordModifiers.withoutKey(KeyChordModifiers.ALL, InputConstants.UNKNOWN));
        assertThrows(IllegalArgumentException.class, () -> KeyChordModifiers.withoutKey(8, X));
        // When several bits are set, CONTROL is chosen over SHIFT, and SHIFT over ALT.
        assertEquals(KeyModifier.SHIFT, KeyChordModifiers.primary(KeyChordModifiers.SHIFT | KeyChordModifiers.ALT));
        assertEquals(KeyModifier.CONTROL, KeyChordModifiers.primary(KeyChordModifiers.ALL));
        assertEquals(KeyModifier.NONE, KeyChordModifiers.primary(0));
    }

    @Test
    void chordNeedsExactlyItsModifiers() {
        var both = KeyChordModifiers.CONTROL | KeyChordModifiers.SHIFT;
        var chord = new KeyChordMapping("test.chord", KeyConflictContext.IN_GAME, both, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_X, "test");
        var plain = new KeyChordMapping("test.plain", KeyConflictContext.IN_GAME, 0, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_X, "test");
        // The chord needs both Ctrl and Shift, but it reports only the bit that primary chooses,
        // CONTROL.
        assertEquals(KeyModifier.CONTROL, chord.getKeyModifier());
        // Shadowing goes one way: the chord hides the plain X, but the plain X does not hide the
        // chord.
        assertTrue(plain.isShadowedBy(chord));
        assertFalse(chord.isShadowedBy(plain));

        InputConstants.setKeyHeld(CTRL, true);
        assertFalse(chord.isActiveAndMatches(X), "Ctrl alone");
        InputConstants.setKeyHeld(SHIFT, true);
        assertTrue(chord.isActiveAndMatches(X));
        // same reports a conflict even though the plain binding has no modifiers.
        assertTrue(chord.same(plain), "an unmodified in-game chord on the same key conflicts");

        // Letting go of a modifier releases the chord that needs it, but not the plain key.
        chord.setDown(true);
        plain.setDown(true);
        KeyChordMapping.releaseKey(InputConstants.Type.KEYSYM.getOrCreate(SHIFT));
        assertFalse(chord.isDown());
        assertTrue(plain.isDown());

        // Binding Left Shift with the SHIFT bit drops that bit.
        chord.setChord(InputConstants.Type.KEYSYM.getOrCreate(SHIFT), both);
        // Only the SHIFT bit is dropped; CONTROL stays, and the chord no longer equals its
        // default.
        assertEquals(KeyModifier.CONTROL, chord.getKeyModifier());
        assertFalse(chord.isDefault());
        chord.setToDefault();
        assertTrue(chord.isDefault());
    }
}
