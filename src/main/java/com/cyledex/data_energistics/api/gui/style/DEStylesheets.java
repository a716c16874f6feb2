/*
 * Lists built-in LSS stylesheets and loads each one from the classpath into LDLib2's
 * StylesheetManager on first use. Each constant turns its name into a resource location under lss/
 * through Data_Energistics.id. get first asks the manager for an already registered sheet. Only
 * when that lookup misses does it read, parse, name and register the sheet, so later calls get the
 * registered instance back.
 */
package com.cyledex.data_energistics.api.gui.style;

import com.cyledex.data_energistics.Data_Energistics;
import com.lowdragmc.lowdraglib2.gui.ui.style.Stylesheet;
import com.lowdragmc.lowdraglib2.gui.ui.style.StylesheetManager;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import net.minecraft.resources.ResourceLocation;

/**
 * Data Energistics 内置 LDLib2 样式表的访问点。
 */
public enum DEStylesheets {

    CRAFTING_PLAN_TREE("crafting_plan_tree"),

    PLAYER_TERMINAL("player_terminal"),

    SHARED_BACKPACK("shared_backpack"),

    TRINITY("trinity_ui"),

    WEAPON_PLATFORM("weapon_platform");

    private final ResourceLocation location;

    DEStylesheets(String name) {
        // Example: "trinity_ui" becomes the path lss/trinity_ui.lss.
        this.location = Data_Energistics.id("lss/" + name + ".lss");
    }

    /**
     * @return 首次使用时注册到 LDLib2 的样式表。
     */
    public synchronized Stylesheet get() {
        // Synchronized on the constant, so two threads that both miss here cannot each parse and
        // register the same sheet.
        Stylesheet existing = StylesheetManager.INSTANCE.getStylesheet(location);
        if (existing != null) {
            return existing;
        }
        // Mirrors the assets folder layout, e.g. /assets/<namespace>/lss/player_terminal.lss.
        String classpathPath = "/assets/" + location.getNamespace() + "/" + location.getPath();
        try (InputStream input = DEStylesheets.class.getResourceAsStream(classpathPath)) {
            if (input == null) {
                throw new IOException("Missing stylesheet: " + classpathPath);
            }
            String source = new String(input.readAllBytes(), StandardCharsets.UTF_8);
            Stylesheet stylesheet = Stylesheet.parse(source);
            stylesheet.setName(location.toString());
            StylesheetManager.INSTANCE.registerBuiltinStylesheet(location, stylesheet);
            return stylesheet;
        } catch (IOException failure) {
            // A missing resource and a read failure both surface as an unchecked
            // IllegalStateException that names the location.
            throw new IllegalStateException("Unable to load stylesheet " + location, failure);
        }
    }
}
