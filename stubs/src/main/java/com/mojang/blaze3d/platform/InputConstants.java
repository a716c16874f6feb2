// Stand-in for Mojang's InputConstants: interned keyboard, scancode and mouse keys with their option names, and
// key polling answered from a stand-in held-key set instead of GLFW, so nothing needs a window.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;
import java.util.function.IntFunction;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;

import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public final class InputConstants {
    public static final int KEY_SPACE = GLFW.GLFW_KEY_SPACE;

    /** Names of the non-printable keys this project binds or tests; letters and digits are named by their character. */
    private static final Map<Integer, String> KEYSYM_NAMES = Map.ofEntries(
            Map.entry(GLFW.GLFW_KEY_SPACE, "space"), Map.entry(GLFW.GLFW_KEY_ESCAPE, "escape"),
            Map.entry(GLFW.GLFW_KEY_ENTER, "enter"), Map.entry(GLFW.GLFW_KEY_TAB, "tab"),
            Map.entry(GLFW.GLFW_KEY_LEFT_BRACKET, "left.bracket"), Map.entry(GLFW.GLFW_KEY_RIGHT_BRACKET, "right.bracket"),
            Map.entry(GLFW.GLFW_KEY_LEFT_SHIFT, "left.shift"), Map.entry(GLFW.GLFW_KEY_RIGHT_SHIFT, "right.shift"),
            Map.entry(GLFW.GLFW_KEY_LEFT_CONTROL, "left.control"), Map.entry(GLFW.GLFW_KEY_RIGHT_CONTROL, "right.control"),
            Map.entry(GLFW.GLFW_KEY_LEFT_ALT, "left.alt"), Map.entry(GLFW.GLFW_KEY_RIGHT_ALT, "right.alt"),
            Map.entry(GLFW.GLFW_KEY_LEFT_SUPER, "left.win"), Map.entry(GLFW.GLFW_KEY_RIGHT_SUPER, "right.win"));
    private static final Map<String, Key> BY_NAME = new HashMap<>();
    /** Stand-in input state: the key codes currently held. */
    private static final IntSet HELD = new IntOpenHashSet();

    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_UNKNOWN);

    private InputConstants() {
    }

    /** A key code of -1 means the key is identified by its scancode only. */
    public static Key getKey(int keyCode, int scanCode) {
        return keyCode == GLFW.GLFW_KEY_UNKNOWN ? Type.SCANCODE.getOrCreate(scanCode) : Type.KEYSYM.getOrCreate(keyCode);
    }

    /** Reads a key back from its option name, such as "key.keyboard.j" or "key.mouse.left". */
    public static Key getKey(String name) {
        Key known = BY_NAME.get(name);
        if (known != null) return known;
        for (Type type : Type.values()) {
            String prefix = type.prefix + ".";
            if (name.startsWith(prefix)) {
                String rest = name.substring(prefix.length());
                if (type == Type.KEYSYM) {
                    for (Map.Entry<Integer, String> entry : KEYSYM_NAMES.entrySet()) {
                        if (entry.getValue().equals(rest)) return type.getOrCreate(entry.getKey());
                    }
                    if (rest.length() == 1) return type.getOrCreate(Character.toUpperCase(rest.charAt(0)));
                }
                try {
                    int value = Integer.parseInt(rest);
                    return type.getOrCreate(type == Type.MOUSE ? value - 1 : value);
                } catch (NumberFormatException ignored) {
                    // Falls through to the failure below.
                }
            }
        }
        throw new IllegalArgumentException("Unknown key name: " + name);
    }

    /** Answers from the stand-in held-key set; the window handle is ignored. */
    public static boolean isKeyDown(long window, int key) {
        synchronized (HELD) {
            return HELD.contains(key);
        }
    }

    /** Stand-in only: presses or releases a key in the held-key set that isKeyDown and the modifier checks read. */
    public static void setKeyHeld(int key, boolean held) {
        synchronized (HELD) {
            if (held) HELD.add(key);
            else HELD.remove(key);
        }
    }

    public enum Type {
        KEYSYM("key.keyboard", value -> {
            if (value == GLFW.GLFW_KEY_UNKNOWN) return "unknown";
            String named = KEYSYM_NAMES.get(value);
            if (named != null) return named;
            boolean printable = value >= '0' && value <= '9' || value >= 'A' && value <= 'Z';
            // A key outside the name table and outside 0-9 and A-Z is named by its code here,
            // where Minecraft gives it a name such as key.keyboard.f1.
            return printable ? String.valueOf((char) Character.toLowerCase(value)) : Integer.toString(value);
        }),
        SCANCODE("scancode", Integer::toString),
        MOUSE("key.mouse", value -> switch (value) {
            case GLFW.GLFW_MOUSE_BUTTON_LEFT -> "left";
            case GLFW.GLFW_MOUSE_BUTTON_RIGHT -> "right";
            case GLFW.GLFW_MOUSE_BUTTON_MIDDLE -> "middle";
            default -> Integer.toString(value + 1);
        });

        private final String prefix;
        private final IntFunction<String> suffix;
        private final Int2ObjectMap<Key> keys = new Int2ObjectOpenHashMap<>();

        Type(String prefix, IntFunction<String> suffix) {
            this.prefix = prefix;
            this.suffix = suffix;
        }

        public synchronized Key getOrCreate(int value) {
            return keys.computeIfAbsent(value, code -> {
                Key key = new Key(prefix + "." + suffix.apply(code), this, code);
                synchronized (BY_NAME) {
                    BY_NAME.putIfAbsent(key.getName(), key);
                }
                return key;
            });
        }
    }

    public static final class Key {
        private final String name;
        private final Type type;
        private final int value;

        private Key(String name, Type type, int value) {
            this.name = name;
            this.type = type;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        /** The translatable option name; no keyboard layout is consulted. */
        public Component getDisplayName() {
            return Component.translatable(name);
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Key key && key.type == type && key.value == value;
        }

        @Override
        public int hashCode() {
            return type.hashCode() * 31 + value;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
