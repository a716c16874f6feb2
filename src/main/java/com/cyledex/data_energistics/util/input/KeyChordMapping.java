/*
 * Extends KeyMapping so a binding can require any combination of Ctrl, Shift and Alt rather than
 * one modifier. The full combination is a KeyChordModifiers bitmask kept in modifiers. The
 * superclass stores only the single modifier chosen by KeyChordModifiers.primary, so code
 * expecting one modifier still sees a sensible value. Matching, conflict checks and the display
 * name read the bitmask. processOptions stores the bitmask in an extra options entry beside the
 * vanilla key entry and falls back to older option names. Every constructed instance joins a
 * static list that releaseKey walks.
 */
package com.cyledex.data_energistics.util.input;

import com.cyledex.data_energistics.Data_Energistics;
import com.mojang.blaze3d.platform.InputConstants;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import lombok.Setter;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.client.settings.IKeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyModifier;

import org.jspecify.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

@OnlyIn(Dist.CLIENT)
public final class KeyChordMapping extends KeyMapping {
    /**
     * Each constructed instance is appended here so releaseKey can reach every chord.
     */
    private static final ObjectList<KeyChordMapping> CHORDS = new ObjectArrayList<>();
    /**
     * Each later modifier's combined name wraps the previous result. For Ctrl+Shift+K, Shift wraps
     * K first, then Control wraps that.
     */
    private static final KeyModifier[] DISPLAY_MODIFIERS = {
            KeyModifier.ALT,
            KeyModifier.SHIFT,
            KeyModifier.CONTROL
    };

    /**
     * Modifier bits with the main key's own modifier removed. For example, Left Shift bound with
     * SHIFT|CONTROL stores just CONTROL.
     */
    private int modifiers;
    private final int defaultModifiers;
    @Setter
    private String legacyName;

    public KeyChordMapping(
            String name,
            IKeyConflictContext conflictContext,
            int modifiers,
            InputConstants.Type type,
            int keyCode,
            String category
    ) {
        super(name, conflictContext, KeyChordModifiers.primary(modifiers), type, keyCode, category);
        // getKey() is read after super has stored the key, so the stripping uses the bound key.
        this.modifiers = KeyChordModifiers.withoutKey(modifiers, getKey());
        this.defaultModifiers = this.modifiers;
        this.legacyName = name;
        CHORDS.add(this);
    }

    public void setChord(InputConstants.Key key, int modifiers) {
        // Stripping first keeps the primary modifier handed to super consistent with the stored
        // mask. The mapping is then marked released and its queued clicks are drained, so a rebind
        // does not fire a press left over from the old binding.
        var wireModifiers = KeyChordModifiers.withoutKey(modifiers, key);
        super.setKeyModifierAndCode(KeyChordModifiers.primary(wireModifiers), key);
        this.modifiers = wireModifiers;
        setDown(false);
        while (super.consumeClick()) {
        }
    }

    public static void releaseKey(InputConstants.Key key) {
        // For a key that is not a modifier, this mask is 0, so only chords bound to that exact key
        // are released. Releasing Left Shift also releases every chord that needs SHIFT.
        var modifier = KeyChordModifiers.of(KeyModifier.getKeyModifier(key));
        for (var chord : CHORDS) {
            if (chord.getKey().equals(key) || (chord.modifiers & modifier) != 0) {
                chord.setDown(false);
            }
        }
    }

    public boolean isPhysicallyDown(InputConstants.@Nullable Key eventKey, boolean eventDown) {
        return isConflictContextAndModifierActive() && isMainKeyDown(eventKey, eventDown);
    }

    boolean isMainKeyDown(InputConstants.@Nullable Key eventKey, boolean eventDown) {
        return isMainKeyDown(this, eventKey, eventDown);
    }

    /**
     * If the event concerns this key, the event's down flag is used instead of polling, which
     * would be stale during the event. Otherwise keyboard and mouse keys are polled on the window,
     * and scancode keys fall back to the mapping's own down state.
     */
    static boolean isMainKeyDown(
            KeyMapping mapping,
            InputConstants.@Nullable Key eventKey,
            boolean eventDown
    ) {
        if (mapping.isUnbound()) return false;
        if (mapping.getKey().equals(eventKey)) return eventDown;

        var handle = Minecraft.getInstance().getWindow().getWindow();
        return switch (mapping.getKey().getType()) {
            case KEYSYM -> InputConstants.isKeyDown(handle, mapping.getKey().getValue());
            case MOUSE -> GLFW.glfwGetMouseButton(handle, mapping.getKey().getValue()) == GLFW.GLFW_PRESS;
            case SCANCODE -> mapping.isDown();
        };
    }

    boolean isShadowedBy(KeyChordMapping other) {
        // Only counts modifiers, not subsets: K is shadowed by Ctrl+K, and Shift+K by Ctrl+Alt+K.
        return getKey().equals(other.getKey())
                && Integer.bitCount(modifiers) < Integer.bitCount(other.modifiers);
    }

    @Override
    public void setKeyModifierAndCode(KeyModifier modifier, InputConstants.Key key) {
        // Routing the vanilla setter through setChord keeps the superclass modifier and the
        // bitmask in step.
        setChord(key, KeyChordModifiers.of(modifier));
    }

    @Override
    public boolean matches(int keyCode, int scanCode) {
        return isActiveAndMatches(InputConstants.getKey(keyCode, scanCode));
    }

    @Override
    public boolean matchesMouse(int button) {
        return isActiveAndMatches(InputConstants.Type.MOUSE.getOrCreate(button));
    }

    @Override
    public boolean isActiveAndMatches(InputConstants.Key key) {
        return !isUnbound()
                && getKey().equals(key)
                && isConflictContextAndModifierActive();
    }

    @Override
    public boolean isConflictContextAndModifierActive() {
        // Without extra modifiers, the vanilla single-modifier check applies. Otherwise the held
        // modifiers, minus the main key's own bit, must equal the mask exactly. So Ctrl+K (1) does
        // not fire while Ctrl+Shift (3) is held.
        return getKeyConflictContext().isActive()
                && (modifiers == 0
                ? getKeyModifier().isActive(getKeyConflictContext())
                : KeyChordModifiers.withoutKey(KeyChordModifiers.current(), getKey()) == modifiers);
    }

    @Override
    public Component getTranslatedKeyMessage() {
        var result = getKey().getDisplayName();
        for (var modifier : DISPLAY_MODIFIERS) {
            if ((modifiers & KeyChordModifiers.of(modifier)) != 0) {
                var combined = result;
                result = modifier.getCombinedName(getKey(), () -> combined);
            }
        }
        return result;
    }

    public boolean isDefault() {
        return getKey().equals(getDefaultKey()) && modifiers == defaultModifiers;
    }

    public void setToDefault() {
        setChord(getDefaultKey(), defaultModifiers);
    }

    /**
     * Two mappings conflict only if their contexts overlap. A modifier-key clash counts, and so
     * does the same bound key with equal masks. One unmodified side also counts when either
     * context conflicts with in-game, so bare K clashes with Ctrl+K there.
     */
    public boolean same(KeyMapping other) {
        var overlapping = getKeyConflictContext().conflicts(other.getKeyConflictContext())
                || other.getKeyConflictContext().conflicts(getKeyConflictContext());
        if (!overlapping) return false;
        if (hasKeyModifierConflict(other) || other.hasKeyModifierConflict(this)) return true;

        var otherModifiers = other instanceof KeyChordMapping chord
                ? chord.modifiers
                : KeyChordModifiers.of(other.getKeyModifier());
        return !isUnbound()
                && getKey().equals(other.getKey())
                && (modifiers == otherModifiers
                || ((modifiers == 0 || otherModifiers == 0)
                && (getKeyConflictContext().conflicts(KeyConflictContext.IN_GAME)
                || other.getKeyConflictContext().conflicts(KeyConflictContext.IN_GAME))));
    }

    @Override
    public boolean hasKeyModifierConflict(KeyMapping other) {
        var overlapping = getKeyConflictContext().conflicts(other.getKeyConflictContext())
                || other.getKeyConflictContext().conflicts(getKeyConflictContext());
        if (!overlapping) return false;

        // True when the other mapping's main key is itself a modifier this chord needs, e.g. the
        // other is bound to Left Shift and this chord needs SHIFT.
        var otherModifier = KeyChordModifiers.of(KeyModifier.getKeyModifier(other.getKey()));
        return (modifiers & otherModifier) != 0;
    }

    public void processOptions(Options.FieldAccess options, boolean vanilla) {
        var missing = "data_energistics:missing";
        // When vanilla is true, the sentinel default reveals an absent entry, which triggers the
        // legacy lookups. These try the name with "keybind." changed to "key.", then legacyName.
        if (vanilla && options.process("key_" + getName(), missing).equals(missing)) {
            var legacy = options.process("key_" + getName().replace("keybind.", "key."), missing);
            if (legacy.equals(missing)) legacy = options.process("key_" + legacyName, missing);
            if (!legacy.equals(missing)) {
                try {
                    // A legacy value has the form key or key:MODIFIER, split at the first colon
                    // only.
                    var parts = legacy.split(":", 2);
                    setKeyModifierAndCode(
                            parts.length == 2 ? KeyModifier.valueFromString(parts[1]) : KeyModifier.NONE,
                            InputConstants.getKey(parts[0])
                    );
                } catch (IllegalArgumentException exception) {
                    Data_Energistics.LOGGER.warn("Ignoring invalid legacy binding for {}: {}", getName(), legacy, exception);
                }
            }
        }

        // The stored mask is only trusted if saved with the same key and primary modifier. For
        // example, "key.keyboard.k:CONTROL:3" applies mask 3 to K with CONTROL primary, and a
        // changed key makes the prefix mismatch, so the entry is ignored.
        var prefix = getKey().getName() + ":" + getKeyModifier().name() + ":";
        var value = options.process(
                "data_energistics_modifiers_" + getName(),
                vanilla ? missing : prefix + modifiers
        );
        if (vanilla && value.equals(missing)) {
            value = options.process("data_energistics_modifiers_" + getName().replace("keybind.", "key."), missing);
        }
        if (vanilla && value.equals(missing)) {
            value = options.process("data_energistics_modifiers_" + legacyName, missing);
        }
        if (!value.startsWith(prefix)) return;
        // An unchanged mask returns early, which avoids setChord releasing the key and draining
        // its clicks.
        if (value.equals(prefix + modifiers)) return;
        try {
            setChord(getKey(), Integer.parseInt(value.substring(prefix.length())));
        } catch (IllegalArgumentException exception) {
            Data_Energistics.LOGGER.warn("Ignoring invalid modifier option for {}: {}", getName(), value, exception);
        }
    }
}
