/*
 * Maps NeoForge's single KeyModifier onto a three-bit mask, reads which modifiers are held right
 * now, and removes from a mask the modifier that a chord's main key itself is. KeyChordMapping
 * keeps these masks and passes primary's single modifier to the KeyMapping superclass.
 */
package com.cyledex.data_energistics.util.input;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.client.settings.KeyModifier;

/**
 * Bit flags for the modifier keys of a key chord.
 */
public final class KeyChordModifiers {
    public static final int CONTROL = 1;
    public static final int SHIFT = 2;
    public static final int ALT = 4;
    /**
     * All three bits together make 7. Any higher bit is invalid for withoutKey.
     */
    public static final int ALL = CONTROL | SHIFT | ALT;

    private KeyChordModifiers() {
    }

    @OnlyIn(Dist.CLIENT)
    public static int current() {
        // Reads the live keyboard state through Screen's helpers. For example, holding Ctrl and
        // Alt gives 1 | 4 = 5.
        return (Screen.hasControlDown() ? CONTROL : 0)
                | (Screen.hasShiftDown() ? SHIFT : 0)
                | (Screen.hasAltDown() ? ALT : 0);
    }

    @OnlyIn(Dist.CLIENT)
    public static int of(KeyModifier modifier) {
        return switch (modifier) {
            case CONTROL -> CONTROL;
            case SHIFT -> SHIFT;
            case ALT -> ALT;
            case NONE -> 0;
        };
    }

    /**
     * Removes the key's own modifier from the chord; an unbound key carries no modifiers.
     */
    @OnlyIn(Dist.CLIENT)
    public static int withoutKey(int modifiers, InputConstants.Key key) {
        // A mask of 8 or above throws, and parsers of stored masks catch that exception.
        if ((modifiers & ~ALL) != 0) {
            throw new IllegalArgumentException("Unsupported key modifier bits: " + modifiers);
        }
        // For Left Control with mask 3 the result is 2, because holding the main key must not also
        // count as its required modifier.
        return key.equals(InputConstants.UNKNOWN)
                ? 0
                : modifiers & ~of(KeyModifier.getKeyModifier(key));
    }

    @OnlyIn(Dist.CLIENT)
    public static KeyModifier primary(int modifiers) {
        // Priority is CONTROL, then SHIFT, then ALT, so mask 6 yields SHIFT and 0 yields NONE.
        if ((modifiers & CONTROL) != 0) return KeyModifier.CONTROL;
        if ((modifiers & SHIFT) != 0) return KeyModifier.SHIFT;
        if ((modifiers & ALT) != 0) return KeyModifier.ALT;
        return KeyModifier.NONE;
    }
}
