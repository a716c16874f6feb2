// Stand-in for NeoForge's KeyModifier: the one modifier a key mapping may require, matched against the modifier keys
// and checked against the stand-in held-key state through Screen.has*Down.
package net.neoforged.neoforge.client.settings;

import java.util.function.Supplier;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

public enum KeyModifier {
    /**
     * Always the Control keys; NeoForge's CONTROL matches the Command keys on macOS.
     */
    CONTROL("Ctrl", GLFW.GLFW_KEY_LEFT_CONTROL, GLFW.GLFW_KEY_RIGHT_CONTROL),
    SHIFT("Shift", GLFW.GLFW_KEY_LEFT_SHIFT, GLFW.GLFW_KEY_RIGHT_SHIFT),
    ALT("Alt", GLFW.GLFW_KEY_LEFT_ALT, GLFW.GLFW_KEY_RIGHT_ALT),
    NONE("", GLFW.GLFW_KEY_UNKNOWN, GLFW.GLFW_KEY_UNKNOWN);

    private final String label;
    private final int left;
    private final int right;

    KeyModifier(String label, int left, int right) {
        this.label = label;
        this.left = left;
        this.right = right;
    }

    /** True when the key is this modifier's left or right key; NONE matches no key. */
    public boolean matches(InputConstants.Key key) {
        return this != NONE && key.getType() == InputConstants.Type.KEYSYM
                && (key.getValue() == left || key.getValue() == right);
    }

    /**
     * NONE is always active in contexts that overlap in-game play; elsewhere it needs every modifier released.
     */
    public boolean isActive(@Nullable IKeyConflictContext conflictContext) {
        return switch (this) {
            case CONTROL -> Screen.hasControlDown();
            case SHIFT -> Screen.hasShiftDown();
            case ALT -> Screen.hasAltDown();
            // A null context needs every modifier released here, while NeoForge's NONE is active
            // for a null context: null with Shift held gives false here, true there.
            case NONE -> conflictContext != null && conflictContext.conflicts(KeyConflictContext.IN_GAME)
                    || !(Screen.hasControlDown() || Screen.hasShiftDown() || Screen.hasAltDown());
        };
    }

    /** The key's name prefixed with this modifier, such as "Ctrl + J"; NONE returns the name alone. */
    public Component getCombinedName(InputConstants.Key key, Supplier<Component> defaultLogic) {
        Component name = defaultLogic.get();
        return this == NONE ? name : Component.literal(label + " + ").append(name);
    }

    public static KeyModifier getKeyModifier(InputConstants.Key key) {
        for (KeyModifier modifier : values()) {
            if (modifier.matches(key)) return modifier;
        }
        return NONE;
    }

    public static boolean isKeyCodeModifier(InputConstants.Key key) {
        return getKeyModifier(key) != NONE;
    }

    /** Unknown names read as NONE, as saved options may come from another version. */
    public static KeyModifier valueFromString(String name) {
        for (KeyModifier modifier : values()) {
            if (modifier.name().equals(name)) return modifier;
        }
        return NONE;
    }
}
