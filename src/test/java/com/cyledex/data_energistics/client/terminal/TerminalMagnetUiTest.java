/*
 * Drives the magnet popup through TerminalPopupDriver with snapshots that set the magnet's mode,
 * its pick_block flag and whether the magnet is unlocked. Checks that the attract and pickup-to-me
 * toggles combine into one mode string sent as magnet_mode, that every other control sends its own
 * action, and that a locked magnet answers only restock.
 */
package com.cyledex.data_energistics.client.terminal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.nbt.CompoundTag;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The terminal's magnet popup, opened from the overlay's magnet button. */
class TerminalMagnetUiTest {
    @BeforeAll
    static void client(@TempDir Path game) {
        TerminalPopupDriver.client(game);
    }

    /**
     * Overwrites the mode "OFF" that enabled put in the magnet compound.
     */
    private static CompoundTag snapshot(String mode, boolean unlocked, boolean pickBlock) {
        var snapshot = TerminalOverlayUiTest.enabled(new CompoundTag());
        snapshot.getCompound("magnet").putString("mode", mode);
        snapshot.getCompound("magnet").putBoolean("pick_block", pickBlock);
        snapshot.putBoolean("magnet_unlocked", unlocked);
        return snapshot;
    }

    /**
     * Reads value from every recorded payload; this is only meaningful while every recorded action
     * is magnet_mode.
     */
    private static List<String> modes(TerminalPopupDriver driver) {
        return driver.data.stream().map(tag -> tag.getString("value")).toList();
    }

    @Test
    void attractAndInsertTogglesMapOntoOneModeAndTheOtherControlsSendTheirActions() {
        var driver = new TerminalPopupDriver("test.Magnet", snapshot("OFF", true, false));
        driver.press("magnet");
        assertTrue(driver.shown("magnet"));

        // Each press flips one axis from the mode it last sent, before the server answers.
        driver.press("attract");
        driver.press("pickup_to_me");
        driver.press("attract");
        driver.press("pickup_to_me");
        assertEquals(List.of("magnet_mode", "magnet_mode", "magnet_mode", "magnet_mode"), driver.actions);
        // Trace from OFF: attract on gives INVENTORY, pickup-to-me on as well gives NETWORK,
        // attract off leaves PICKUP_NETWORK, and pickup-to-me off returns to OFF.
        assertEquals(List.of("INVENTORY", "NETWORK", "PICKUP_NETWORK", "OFF"), modes(driver));

        driver.actions.clear();
        for (var id : List.of("pick_block", "restock", "pickup_whitelist", "filter_copy_down", "filter_swap",
                "filter_copy_up", "insert_whitelist")) driver.press(id);
        assertEquals(List.of("magnet_pick_block", "magnet_restock", "pickup_whitelist", "filter_copy_down",
                "filter_swap", "filter_copy_up", "insert_whitelist"), driver.actions);
        // The last press sends an empty payload, with no mode or value.
        assertTrue(driver.data.getLast().isEmpty());

        // The gear opens the filter grids as the magnet's child: closing the magnet closes them.
        driver.press("filters");
        assertTrue(driver.shown("filters"));
        // Two closes: the first closes the filter grids, the second the magnet popup.
        driver.ui.closePopup();
        driver.ui.closePopup();
        assertEquals(List.of(false, false), List.of(driver.shown("filters"), driver.shown("magnet")));
    }

    @Test
    void lockedMagnetKeepsItsModeAndFiltersAndCraftIfMissingNeedsPickBlock() {
        var driver = new TerminalPopupDriver("test.LockedMagnet", snapshot("NETWORK", false, false));
        driver.press("magnet");
        // While locked, every press but restock is dropped; craft_if_missing also requires pick
        // block to be on.
        for (var id : List.of("attract", "pickup_to_me", "pickup_whitelist", "filter_swap", "craft_if_missing"))
            driver.press(id);
        driver.press("restock");
        assertEquals(List.of("magnet_restock"), driver.actions);

        // Unlocked, with pick block on: craft-if-missing answers, and attract starts from the server's NETWORK.
        driver.ui.apply(snapshot("NETWORK", true, true));
        driver.press("craft_if_missing");
        driver.press("attract");
        assertEquals(List.of("magnet_restock", "magnet_craft_if_missing", "magnet_mode"), driver.actions);
        // Starting from the server's NETWORK, with both toggles on, turning attract off gives
        // PICKUP_NETWORK.
        assertEquals("PICKUP_NETWORK", driver.lastData().getString("value"));
    }
}
