// Stand-in for LDLib2's StylesheetManager: the stylesheets known by location, including the mods' built-in ones.
package com.lowdragmc.lowdraglib2.gui.ui.style;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

import org.jspecify.annotations.Nullable;

public final class StylesheetManager {
    public static final StylesheetManager INSTANCE = new StylesheetManager();

    private final Map<ResourceLocation, Stylesheet> stylesheets = new ConcurrentHashMap<>();

    private StylesheetManager() {
    }

    public @Nullable Stylesheet getStylesheet(ResourceLocation location) {
        return stylesheets.get(location);
    }

    public void registerBuiltinStylesheet(ResourceLocation location, Stylesheet stylesheet) {
        stylesheets.put(location, stylesheet);
    }
}
