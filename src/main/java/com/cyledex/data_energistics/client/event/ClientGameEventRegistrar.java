package com.cyledex.data_energistics.client.event;

import com.cyledex.data_energistics.client.hud.weapon_platform.rendering.TacticalProjection;

import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * The client's game-bus listeners that are neither annotated subscribers nor registered by their own
 * classes. Called once, at client setup.
 */
public final class ClientGameEventRegistrar {
    private ClientGameEventRegistrar() {
    }

    public static void register() {
        // The tactical HUD projects world positions with the matrices of the last drawn frame.
        NeoForge.EVENT_BUS.addListener(RenderLevelStageEvent.class, TacticalProjection::capture);
    }
}
