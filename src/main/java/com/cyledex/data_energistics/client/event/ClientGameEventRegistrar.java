/*
 * Wires the client's game-bus listeners in one pass at setup: research, HUD projection, item
 * animation ticks, hand and player renders, the terminal overlay and the upload panel. Instance
 * registration, class registration and typed addListener calls are mixed, so that each target is
 * subscribed in the form in which it declares its handlers.
 */
package com.cyledex.data_energistics.client.event;

import com.cyledex.data_energistics.client.hud.weapon_platform.rendering.TacticalProjection;
import com.cyledex.data_energistics.client.input.cannon.CannonChargeInput;
import com.cyledex.data_energistics.client.render.item.blade.BladeAttackPresentation;
import com.cyledex.data_energistics.client.render.item.blade.animation.BladeAttackPlayback;
import com.cyledex.data_energistics.client.render.item.sanctifier.SanctifierCarryPlayback;
import com.cyledex.data_energistics.client.render.item.sanctifier.SanctifierHandPresentation;
import com.cyledex.data_energistics.client.research.ResearchClientEvents;
import com.cyledex.data_energistics.client.screen.patternencoding.PatternEncodingUploadClient;
import com.cyledex.data_energistics.client.terminal.TerminalOverlayClient;
import com.cyledex.data_energistics.client.terminal.rendering.TerminalCarriedItemRenderer;
import com.cyledex.data_energistics.client.terminal.rendering.TerminalTooltipRenderer;

import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Registers the client's game-bus listeners. Holds only the listeners whose classes are in the build.
 */
public final class ClientGameEventRegistrar {
    /**
     * Static registrar only; never instantiated.
     */
    private ClientGameEventRegistrar() {
    }

    /** Call at client setup, after the synced key mappings exist. */
    public static void register() {
        // Registering an instance subscribes its non-static annotated handler methods.
        NeoForge.EVENT_BUS.register(new ResearchClientEvents());
        // The tactical HUD projects world positions with the matrices of the last drawn frame.
        NeoForge.EVENT_BUS.addListener(RenderLevelStageEvent.class, TacticalProjection::capture);
        // Blade combos and the sanctifier's carry transition advance each client tick; the hand and player renders read them.
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, BladeAttackPlayback::tick);
        // Both ticks run on the Post phase, after the client's own tick work, so the renders that
        // follow read state already advanced for that tick.
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, SanctifierCarryPlayback::tick);
        // The rail charge of a drawn crossbow goes to the server each client tick.
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, event -> CannonChargeInput.tick());
        // The two hand renders share one event at default priority, so they run in registration
        // order, with the sanctifier first.
        NeoForge.EVENT_BUS.addListener(RenderHandEvent.class, SanctifierHandPresentation::renderHand);
        NeoForge.EVENT_BUS.addListener(RenderHandEvent.class, BladeAttackPresentation::renderHand);
        // Pre fires before the player model is drawn, so preparePlayerPose acts on that frame's
        // render.
        NeoForge.EVENT_BUS.addListener(RenderPlayerEvent.Pre.class, SanctifierHandPresentation::preparePlayerPose);
        // The player terminal's overlay ticks with the client and takes the screens' input. The carried item and
        // tooltip renderers come after it, so that at the same lowest priority they draw above it.
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, event -> TerminalOverlayClient.tick());
        // Registering a Class subscribes its static annotated handler methods; the order of these
        // three lines is the draw order that the comment above relies on.
        NeoForge.EVENT_BUS.register(TerminalOverlayClient.class);
        NeoForge.EVENT_BUS.register(TerminalCarriedItemRenderer.class);
        NeoForge.EVENT_BUS.register(TerminalTooltipRenderer.class);
        // The pattern encoding terminal's upload panel.
        NeoForge.EVENT_BUS.register(PatternEncodingUploadClient.class);
    }
}
