// Stand-in for Minecraft's KeyMapping with NeoForge's key-mapping extension: a named binding holding its key,
// modifier, conflict context, held state and pending click count. The static set and click feed it the way the
// game's input handlers do.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.settings.IKeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyModifier;

public class KeyMapping implements Comparable<KeyMapping> {
    /** Every mapping by name; a later mapping with the same name replaces the earlier one. */
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

    private final String name;
    private final String category;
    private final InputConstants.Key defaultKey;
    private final KeyModifier defaultKeyModifier;
    private InputConstants.Key key;
    private KeyModifier keyModifier;
    private IKeyConflictContext keyConflictContext;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this(name, InputConstants.Type.KEYSYM, keyCode, category);
    }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this(name, KeyConflictContext.UNIVERSAL, KeyModifier.NONE, type.getOrCreate(keyCode), category);
    }

    public KeyMapping(String name, IKeyConflictContext keyConflictContext, InputConstants.Type type, int keyCode, String category) {
        this(name, keyConflictContext, KeyModifier.NONE, type.getOrCreate(keyCode), category);
    }

    public KeyMapping(String name, IKeyConflictContext keyConflictContext, KeyModifier keyModifier,
                      InputConstants.Type type, int keyCode, String category) {
        this(name, keyConflictContext, keyModifier, type.getOrCreate(keyCode), category);
    }

    public KeyMapping(String name, IKeyConflictContext keyConflictContext, KeyModifier keyModifier,
                      InputConstants.Key key, String category) {
        // Fields are assigned directly: subclasses override the setters and are not constructed yet.
        this.name = name;
        this.category = category;
        this.defaultKey = key;
        this.key = key;
        this.defaultKeyModifier = keyModifier;
        this.keyModifier = keyModifier;
        this.keyConflictContext = keyConflictContext;
        synchronized (ALL) {
            ALL.put(name, this);
        }
    }

    private static List<KeyMapping> all() {
        synchronized (ALL) {
            return new ArrayList<>(ALL.values());
        }
    }

    /** A press of the key queues one click on every mapping bound to it whose context and modifier are active. */
    public static void click(InputConstants.Key key) {
        for (KeyMapping mapping : all()) {
            if (mapping.key.equals(key) && mapping.isConflictContextAndModifierActive()) ++mapping.clickCount;
        }
    }

    /** Sets the held state of every mapping bound to the key; presses need the mapping to be active. */
    public static void set(InputConstants.Key key, boolean held) {
        for (KeyMapping mapping : all()) {
            if (mapping.key.equals(key) && (!held || mapping.isConflictContextAndModifierActive())) mapping.setDown(held);
        }
    }

    public static void releaseAll() {
        for (KeyMapping mapping : all()) mapping.setDown(false);
    }

    /** Held and usable in the current context with its modifier. */
    public boolean isDown() {
        return isDown && isConflictContextAndModifierActive();
    }

    public void setDown(boolean down) {
        this.isDown = down;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        --clickCount;
        return true;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    public InputConstants.Key getDefaultKey() {
        return defaultKey;
    }

    public void setKey(InputConstants.Key key) {
        this.key = key;
    }

    public boolean isUnbound() {
        return key.equals(InputConstants.UNKNOWN);
    }

    public boolean isDefault() {
        return key.equals(defaultKey) && keyModifier == defaultKeyModifier;
    }

    public IKeyConflictContext getKeyConflictContext() {
        return keyConflictContext;
    }

    public void setKeyConflictContext(IKeyConflictContext keyConflictContext) {
        this.keyConflictContext = keyConflictContext;
    }

    public KeyModifier getKeyModifier() {
        return keyModifier;
    }

    public KeyModifier getDefaultKeyModifier() {
        return defaultKeyModifier;
    }

    public void setKeyModifierAndCode(KeyModifier keyModifier, InputConstants.Key key) {
        this.key = key;
        // A modifier key cannot also be its own modifier.
        this.keyModifier = keyModifier.matches(key) ? KeyModifier.NONE : keyModifier;
    }

    public void setToDefault() {
        setKeyModifierAndCode(defaultKeyModifier, defaultKey);
    }

    public boolean matches(int keyCode, int scanCode) {
        return isActiveAndMatches(InputConstants.getKey(keyCode, scanCode));
    }

    public boolean matchesMouse(int button) {
        return isActiveAndMatches(InputConstants.Type.MOUSE.getOrCreate(button));
    }

    public boolean isActiveAndMatches(InputConstants.Key key) {
        return !isUnbound() && this.key.equals(key) && isConflictContextAndModifierActive();
    }

    public boolean isConflictContextAndModifierActive() {
        return keyConflictContext.isActive() && keyModifier.isActive(keyConflictContext);
    }

    /** True when the other mapping's key is the modifier this one needs, or the reverse, in overlapping contexts. */
    public boolean hasKeyModifierConflict(KeyMapping other) {
        return overlaps(other) && (keyModifier.matches(other.key) || other.keyModifier.matches(key));
    }

    /** Bound to the same key and modifier in overlapping contexts. */
    public boolean same(KeyMapping other) {
        return overlaps(other) && !isUnbound() && key.equals(other.key) && keyModifier == other.keyModifier;
    }

    private boolean overlaps(KeyMapping other) {
        return keyConflictContext.conflicts(other.keyConflictContext) || other.keyConflictContext.conflicts(keyConflictContext);
    }

    public Component getTranslatedKeyMessage() {
        return keyModifier.getCombinedName(key, key::getDisplayName);
    }

    public String saveString() {
        return key.getName();
    }

    @Override
    public int compareTo(KeyMapping other) {
        // Orders by the raw category string, then by the raw name. Minecraft instead ranks
        // categories by a fixed sort order and compares names by their translated text, so sorted
        // lists here can come out in a different order than in the game.
        return category.equals(other.category) ? name.compareTo(other.name) : category.compareTo(other.category);
    }
}
