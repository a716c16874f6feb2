package com.cyledex.data_energistics.client.event;

import com.cyledex.data_energistics.client.hud.weapon_platform.rendering.TacticalProjection;
import com.cyledex.data_energistics.client.research.ResearchClientEvents;

import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Registers the client's game-bus listeners. Holds only the listeners whose classes are in the build.
 */
public final class ClientGameEventRegistrar {
    private ClientGameEventRegistrar() {
    }

    /** Call at client setup, after the synced key mappings exist. */
    public static void register() {
        NeoForge.EVENT_BUS.register(new ResearchClientEvents());
        // The tactical HUD projects world positions with the matrices of the last drawn frame.
        NeoForge.EVENT_BUS.addListener(RenderLevelStageEvent.class, TacticalProjection::capture);
    }
}
