/*
 * Checks that each DEStylesheets constant, taken in declaration order, returns the stylesheet
 * StylesheetManager holds under the mod's id "lss/<name>.lss", and that a second get returns that
 * same instance again.
 */
package com.cyledex.data_energistics.api.gui.style;

import static org.junit.jupiter.api.Assertions.assertSame;

import com.cyledex.data_energistics.Data_Energistics;
import com.lowdragmc.lowdraglib2.gui.ui.style.StylesheetManager;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The mod's stylesheets, read from its resources and registered with LDLib2 once. */
class DEStylesheetsTest {
    @Test
    void stylesheetsLoadFromTheModsResourcesByName() {
        // Index i pairs the i-th constant with the i-th name, so this list must follow the enum's
        // declaration order; adding or reordering a constant breaks the pairing.
        var names = List.of("crafting_plan_tree", "player_terminal", "shared_backpack", "trinity_ui", "weapon_platform");
        for (int i = 0; i < names.size(); i++) {
            var stylesheet = DEStylesheets.values()[i].get();
            assertSame(stylesheet, StylesheetManager.INSTANCE.getStylesheet(Data_Energistics.id("lss/" + names.get(i) + ".lss")));
            assertSame(stylesheet, DEStylesheets.values()[i].get());
        }
    }
}
