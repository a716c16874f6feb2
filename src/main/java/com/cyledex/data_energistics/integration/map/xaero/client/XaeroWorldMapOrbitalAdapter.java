/*
 * Begins an orbital map target selection whenever Xaero's World Map screen opens on the client.
 */
package com.cyledex.data_energistics.integration.map.xaero.client;

import com.cyledex.data_energistics.client.map.orbital.OrbitalMapSelectionClientSession;

import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

import xaero.map.gui.GuiMap;

/** Xaero's World Map as the orbital tactical map: opening it begins a target selection. */
public final class XaeroWorldMapOrbitalAdapter {
    private XaeroWorldMapOrbitalAdapter() {
    }

    /**
     * Each call adds one more listener to the event bus, so it should run once.
     */
    public static void register() {
        NeoForge.EVENT_BUS.addListener(ScreenEvent.Opening.class, event -> {
            // Any screen of this type counts, and opening it starts a selection session.
            if (event.getNewScreen() instanceof GuiMap) {
                OrbitalMapSelectionClientSession.begin();
            }
        });
    }
}
