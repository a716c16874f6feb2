/*
 * Begins an orbital map target selection whenever FTB Chunks' large map screen opens on the
 * client.
 */
package com.cyledex.data_energistics.integration.map.ftbchunks.client;

import com.cyledex.data_energistics.client.map.orbital.OrbitalMapSelectionClientSession;

import dev.ftb.mods.ftbchunks.client.gui.LargeMapScreen;
import dev.ftb.mods.ftblibrary.ui.ScreenWrapper;

import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

/** FTB Chunks' large map as the orbital tactical map: opening it begins a target selection. */
public final class FtbChunksOrbitalAdapter {
    private FtbChunksOrbitalAdapter() {
    }

    /**
     * Each call adds one more listener, so it is meant to be called once. A second call would
     * begin the selection twice for each opening.
     */
    public static void register() {
        NeoForge.EVENT_BUS.addListener(ScreenEvent.Opening.class, event -> {
            // FTB Library screens open wrapped in a `ScreenWrapper`, so the check has to look at
            // the wrapped GUI rather than the screen itself.
            if (event.getNewScreen() instanceof ScreenWrapper wrapper && wrapper.getGui() instanceof LargeMapScreen) {
                OrbitalMapSelectionClientSession.begin();
            }
        });
    }
}
