/*
 * Registers each of this mod's custom network payloads with NeoForge so both sides can encode,
 * decode and dispatch them. One static call to register, made when the payload registration event
 * fires, gets a single versioned registrar and binds 56 payload types to it. Of these, 31 travel
 * client to server and 25 travel server to client. Each binding pairs a payload's type id and
 * stream codec with a handler. That handler forwards the decoded payload and its context to the
 * payload's own static handle method. The class keeps no state of its own; all work happens inside
 * that one call.
 */
package com.cyledex.data_energistics.common.network;

import com.cyledex.data_energistics.common.network.packets.action.CannonChargePayload;
import com.cyledex.data_energistics.common.network.packets.action.ChromaticGlowPayload;
import com.cyledex.data_energistics.common.network.packets.action.ConnectorClipboardPayload;
import com.cyledex.data_energistics.common.network.packets.action.ConnectorScrollPayload;
import com.cyledex.data_energistics.common.network.packets.action.DataTeleportAnchorKnifeTeleportPayload;
import com.cyledex.data_energistics.common.network.packets.action.DigitalStorageDepotBucketModePayload;
import com.cyledex.data_energistics.common.network.packets.action.DigitalStorageDepotScrollPayload;
import com.cyledex.data_energistics.common.network.packets.action.MatterConvergingCrossbowModePayload;
import com.cyledex.data_energistics.common.network.packets.action.MeVacuumLaunchPayload;
import com.cyledex.data_energistics.common.network.packets.action.RailChainPayload;
import com.cyledex.data_energistics.common.network.packets.anvil.DigitalAnvilActionPayload;
import com.cyledex.data_energistics.common.network.packets.anvil.DigitalAnvilSnapshotPayload;
import com.cyledex.data_energistics.common.network.packets.crafting.tree.action.CraftingPlanTreeActionPayload;
import com.cyledex.data_energistics.common.network.packets.crafting.tree.protocol.CraftingPlanGraphPayload;
import com.cyledex.data_energistics.common.network.packets.input.KeyStatePayload;
import com.cyledex.data_energistics.common.network.packets.meteorite.DataMeteoriteCompassRequestPayload;
import com.cyledex.data_energistics.common.network.packets.meteorite.DataMeteoriteCompassResponsePayload;
import com.cyledex.data_energistics.common.network.packets.orbital.control.OrbitalControlConsoleOpenPayload;
import com.cyledex.data_energistics.common.network.packets.orbital.control.OrbitalControlHudSnapshotPayload;
import com.cyledex.data_energistics.common.network.packets.orbital.control.OrbitalControlOpenPayload;
import com.cyledex.data_energistics.common.network.packets.orbital.map.OrbitalTacticalMapRequestPayload;
import com.cyledex.data_energistics.common.network.packets.orbital.map.OrbitalTacticalMapResponsePayload;
import com.cyledex.data_energistics.common.network.packets.orbital.projection.OrbitalProjectionVisualsPayload;
import com.cyledex.data_energistics.common.network.packets.orbital.visual.OrbitalAttackVisualsPayload;
import com.cyledex.data_energistics.common.network.packets.patternencoding.MultiblockPatternTransferPayload;
import com.cyledex.data_energistics.common.network.packets.patternencoding.PatternEncodingPreferencesAckPayload;
import com.cyledex.data_energistics.common.network.packets.patternencoding.PatternEncodingPreferencesSyncPayload;
import com.cyledex.data_energistics.common.network.packets.patternencoding.PatternUploadSucceededPayload;
import com.cyledex.data_energistics.common.network.packets.research.ResearchActionPayload;
import com.cyledex.data_energistics.common.network.packets.research.ResearchMaterialFavoritesPayload;
import com.cyledex.data_energistics.common.network.packets.research.ResearchSnapshotPayload;
import com.cyledex.data_energistics.common.network.packets.sanctifier.SanctifierCarryPayload;
import com.cyledex.data_energistics.common.network.packets.terminal.TerminalNavigationPayload;
import com.cyledex.data_energistics.common.network.packets.terminal.TerminalPickBlockPayload;
import com.cyledex.data_energistics.common.network.packets.terminal.TerminalPickBlockStatePayload;
import com.cyledex.data_energistics.common.network.packets.terminal.TerminalRequestPayload;
import com.cyledex.data_energistics.common.network.packets.terminal.TerminalRestockStatePayload;
import com.cyledex.data_energistics.common.network.packets.terminal.TerminalSnapshotPayload;
import com.cyledex.data_energistics.common.network.packets.tower.DataDistributionTowerTargetsPayload;
import com.cyledex.data_energistics.common.network.packets.trinity.TrinityHostedActionResponsePayload;
import com.cyledex.data_energistics.common.network.packets.trinity.TrinityHostedAutoBuildPayload;
import com.cyledex.data_energistics.common.network.packets.trinity.TrinityHostedPatternMigrationPayload;
import com.cyledex.data_energistics.common.network.packets.trinity.TrinityHostedPatternQuickMovePayload;
import com.cyledex.data_energistics.common.network.packets.trinity.TrinityHostedPatternSlotPayload;
import com.cyledex.data_energistics.common.network.packets.trinity.TrinityHostedPriorityPayload;
import com.cyledex.data_energistics.common.network.packets.trinity.TrinityOpenCpuStatusPayload;
import com.cyledex.data_energistics.common.network.packets.trinity.TrinityRefundPatternsPayload;
import com.cyledex.data_energistics.common.network.packets.trinity.TrinityRefundRetainedItemsPayload;
import com.cyledex.data_energistics.common.network.packets.trinity.crafting.progress.TrinityCraftConfirmPlanningProgressPayload;
import com.cyledex.data_energistics.common.network.packets.trinity.crafting.protocol.TrinityCraftConfirmCyclePayload;
import com.cyledex.data_energistics.common.network.packets.trinity.crafting.protocol.TrinityCraftingStatusPayload;
import com.cyledex.data_energistics.common.network.packets.ui.HostUiRequestPayload;
import com.cyledex.data_energistics.common.network.packets.ui.HostUiResponsePayload;
import com.cyledex.data_energistics.common.network.packets.ui.UniversalTerminalCyclePayload;
import com.cyledex.data_energistics.common.network.packets.ui.UniversalTerminalSelectPayload;
import com.cyledex.data_energistics.common.network.packets.ui.UniversalTerminalStateSyncPayload;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Static holder only. A payload type that is not registered in register has no codec or handler on
 * either side, so it can neither be sent nor received.
 */
public final class DEPayloads {
    /**
     * Private, so the class is never instantiated; register is static and needs no instance.
     */
    private DEPayloads() {
    }

    /**
     * Runs once per registration event, before any of these payloads can cross the connection.
     * Every payload type below is registered exactly once on the same registrar, and each is
     * looked up by its own TYPE id. The calls are grouped by feature, and within a group the
     * direction of each call decides which side may send that type.
     */
    public static void register(RegisterPayloadHandlersEvent event) {
        // This string is the network protocol version for every payload registered below, and
        // NeoForge compares it between client and server when they connect. Change it whenever any
        // codec below changes its wire format. Otherwise a client and server with different codecs
        // could still connect and misread each other's bytes.
        PayloadRegistrar registrar = event.registrar("26.10.27");

        // With playToServer, the client encodes and only the server decodes and handles the
        // payload. The lambda casts the decoded payload to its own type and passes it to the
        // static handle method, together with the context that identifies the sending player.
        // Every registration below follows this same shape.
        registrar.playToServer(
                KeyStatePayload.TYPE, KeyStatePayload.STREAM_CODEC,
                (payload, context) -> KeyStatePayload.handle((KeyStatePayload) payload, context));

        // With playToClient the direction is reversed: the server encodes with STREAM_CODEC, and
        // only the client decodes the payload and runs the handler. This type has no server-bound
        // registration here, so the client cannot send it.
        registrar.playToClient(
                SanctifierCarryPayload.TYPE, SanctifierCarryPayload.STREAM_CODEC,
                (payload, context) -> SanctifierCarryPayload.handle((SanctifierCarryPayload) payload, context));

        // The terminal group starts with two server-bound types, this one and the next. After them
        // come four client-bound types.
        registrar.playToServer(
                TerminalRequestPayload.TYPE, TerminalRequestPayload.STREAM_CODEC,
                (payload, context) -> TerminalRequestPayload.handle((TerminalRequestPayload) payload, context));
        registrar.playToServer(
                TerminalPickBlockPayload.TYPE, TerminalPickBlockPayload.STREAM_CODEC,
                (payload, context) -> TerminalPickBlockPayload.handle((TerminalPickBlockPayload) payload, context));
        // From here to the end of the terminal group, all four types are client-bound, so only the
        // server can send them.
        registrar.playToClient(
                TerminalPickBlockStatePayload.TYPE, TerminalPickBlockStatePayload.STREAM_CODEC,
                (payload, context) -> TerminalPickBlockStatePayload.handle((TerminalPickBlockStatePayload) payload, context));
        registrar.playToClient(
                TerminalRestockStatePayload.TYPE, TerminalRestockStatePayload.STREAM_CODEC,
                (payload, context) -> TerminalRestockStatePayload.handle((TerminalRestockStatePayload) payload, context));
        registrar.playToClient(
                TerminalSnapshotPayload.TYPE, TerminalSnapshotPayload.STREAM_CODEC,
                (payload, context) -> TerminalSnapshotPayload.handle((TerminalSnapshotPayload) payload, context));
        registrar.playToClient(
                TerminalNavigationPayload.TYPE, TerminalNavigationPayload.STREAM_CODEC,
                (payload, context) -> TerminalNavigationPayload.handle((TerminalNavigationPayload) payload, context));

        // This pair is split by direction: the first type is accepted only from the client, the
        // second only from the server. An exchange that uses both therefore depends on both
        // registrations.
        registrar.playToServer(
                DigitalAnvilActionPayload.TYPE, DigitalAnvilActionPayload.STREAM_CODEC,
                (payload, context) -> DigitalAnvilActionPayload.handle((DigitalAnvilActionPayload) payload, context));
        registrar.playToClient(
                DigitalAnvilSnapshotPayload.TYPE, DigitalAnvilSnapshotPayload.STREAM_CODEC,
                (payload, context) -> DigitalAnvilSnapshotPayload.handle((DigitalAnvilSnapshotPayload) payload, context));

        // The research group has one server-bound type followed by two client-bound types.
        // Direction is fixed at registration, so a client cannot send the two that follow.
        registrar.playToServer(
                ResearchActionPayload.TYPE, ResearchActionPayload.STREAM_CODEC,
                (payload, context) -> ResearchActionPayload.handle((ResearchActionPayload) payload, context));
        registrar.playToClient(
                ResearchSnapshotPayload.TYPE, ResearchSnapshotPayload.STREAM_CODEC,
                (payload, context) -> ResearchSnapshotPayload.handle((ResearchSnapshotPayload) payload, context));
        registrar.playToClient(
                ResearchMaterialFavoritesPayload.TYPE, ResearchMaterialFavoritesPayload.STREAM_CODEC,
                (payload, context) -> ResearchMaterialFavoritesPayload.handle((ResearchMaterialFavoritesPayload) payload, context));

        // This server-bound type and the client-bound one after it share a group, but they have
        // separate codecs and handlers and no link between them here.
        registrar.playToServer(
                CannonChargePayload.TYPE, CannonChargePayload.STREAM_CODEC,
                (payload, context) -> CannonChargePayload.handle((CannonChargePayload) payload, context));
        registrar.playToClient(
                RailChainPayload.TYPE, RailChainPayload.STREAM_CODEC,
                (payload, context) -> RailChainPayload.handle((RailChainPayload) payload, context));

        // A single client-bound type, registered on its own with its own codec and handler.
        registrar.playToClient(
                ChromaticGlowPayload.TYPE, ChromaticGlowPayload.STREAM_CODEC,
                (payload, context) -> ChromaticGlowPayload.handle((ChromaticGlowPayload) payload, context));

        // Two client-bound crafting types come first. They are followed by one server-bound type,
        // the only registration in this group that the client may send.
        registrar.playToClient(
                TrinityCraftingStatusPayload.TYPE, TrinityCraftingStatusPayload.STREAM_CODEC,
                (payload, context) -> TrinityCraftingStatusPayload.handle((TrinityCraftingStatusPayload) payload, context));
        registrar.playToClient(
                CraftingPlanGraphPayload.TYPE, CraftingPlanGraphPayload.STREAM_CODEC,
                (payload, context) -> CraftingPlanGraphPayload.handle((CraftingPlanGraphPayload) payload, context));
        registrar.playToServer(
                CraftingPlanTreeActionPayload.TYPE, CraftingPlanTreeActionPayload.STREAM_CODEC,
                (payload, context) -> CraftingPlanTreeActionPayload.handle((CraftingPlanTreeActionPayload) payload, context));

        // In the pattern-encoding group, the preferences sync type goes client to server. The two
        // types after it go server to client. A change to the sync codec needs a matching protocol
        // version change, like every codec here.
        registrar.playToServer(
                PatternEncodingPreferencesSyncPayload.TYPE, PatternEncodingPreferencesSyncPayload.STREAM_CODEC,
                (payload, context) -> PatternEncodingPreferencesSyncPayload.handle((PatternEncodingPreferencesSyncPayload) payload, context));
        registrar.playToClient(
                PatternEncodingPreferencesAckPayload.TYPE, PatternEncodingPreferencesAckPayload.STREAM_CODEC,
                (payload, context) -> PatternEncodingPreferencesAckPayload.handle((PatternEncodingPreferencesAckPayload) payload, context));
        registrar.playToClient(
                PatternUploadSucceededPayload.TYPE, PatternUploadSucceededPayload.STREAM_CODEC,
                (payload, context) -> PatternUploadSucceededPayload.handle((PatternUploadSucceededPayload) payload, context));

        // Three client-bound types in a row. Each is decoded only on the client and handed to its
        // own static handle method.
        registrar.playToClient(
                DataDistributionTowerTargetsPayload.TYPE, DataDistributionTowerTargetsPayload.STREAM_CODEC,
                (payload, context) -> DataDistributionTowerTargetsPayload.handle((DataDistributionTowerTargetsPayload) payload, context));
        registrar.playToClient(
                TrinityCraftConfirmCyclePayload.TYPE, TrinityCraftConfirmCyclePayload.STREAM_CODEC,
                (payload, context) -> TrinityCraftConfirmCyclePayload.handle((TrinityCraftConfirmCyclePayload) payload, context));
        registrar.playToClient(
                TrinityCraftConfirmPlanningProgressPayload.TYPE, TrinityCraftConfirmPlanningProgressPayload.STREAM_CODEC,
                (payload, context) -> TrinityCraftConfirmPlanningProgressPayload.handle((TrinityCraftConfirmPlanningProgressPayload) payload, context));

        // In the universal terminal group, the state sync type is client-bound, while the cycle
        // and select types that follow are server-bound.
        registrar.playToClient(
                UniversalTerminalStateSyncPayload.TYPE, UniversalTerminalStateSyncPayload.STREAM_CODEC,
                (payload, context) -> UniversalTerminalStateSyncPayload.handle((UniversalTerminalStateSyncPayload) payload, context));
        // Server-bound: the handler runs on the server with a context that identifies the sending
        // player.
        registrar.playToServer(
                UniversalTerminalCyclePayload.TYPE, UniversalTerminalCyclePayload.STREAM_CODEC,
                (payload, context) -> UniversalTerminalCyclePayload.handle((UniversalTerminalCyclePayload) payload, context));
        registrar.playToServer(
                UniversalTerminalSelectPayload.TYPE, UniversalTerminalSelectPayload.STREAM_CODEC,
                (payload, context) -> UniversalTerminalSelectPayload.handle((UniversalTerminalSelectPayload) payload, context));

        // This is the first of seven server-bound types in a row. None of them has a client-bound
        // registration in this method.
        registrar.playToServer(
                DataTeleportAnchorKnifeTeleportPayload.TYPE, DataTeleportAnchorKnifeTeleportPayload.STREAM_CODEC,
                (payload, context) -> DataTeleportAnchorKnifeTeleportPayload.handle((DataTeleportAnchorKnifeTeleportPayload) payload, context));
        registrar.playToServer(
                MeVacuumLaunchPayload.TYPE, MeVacuumLaunchPayload.STREAM_CODEC,
                (payload, context) -> MeVacuumLaunchPayload.handle((MeVacuumLaunchPayload) payload, context));
        registrar.playToServer(
                MatterConvergingCrossbowModePayload.TYPE, MatterConvergingCrossbowModePayload.STREAM_CODEC,
                (payload, context) -> MatterConvergingCrossbowModePayload.handle((MatterConvergingCrossbowModePayload) payload, context));
        registrar.playToServer(
                DigitalStorageDepotScrollPayload.TYPE, DigitalStorageDepotScrollPayload.STREAM_CODEC,
                (payload, context) -> DigitalStorageDepotScrollPayload.handle((DigitalStorageDepotScrollPayload) payload, context));
        registrar.playToServer(
                ConnectorScrollPayload.TYPE, ConnectorScrollPayload.STREAM_CODEC,
                (payload, context) -> ConnectorScrollPayload.handle((ConnectorScrollPayload) payload, context));
        registrar.playToServer(
                ConnectorClipboardPayload.TYPE, ConnectorClipboardPayload.STREAM_CODEC,
                (payload, context) -> ConnectorClipboardPayload.handle((ConnectorClipboardPayload) payload, context));
        // Last of the seven consecutive server-bound types. It follows the same cast-and-delegate
        // handler shape as the rest.
        registrar.playToServer(
                DigitalStorageDepotBucketModePayload.TYPE, DigitalStorageDepotBucketModePayload.STREAM_CODEC,
                (payload, context) -> DigitalStorageDepotBucketModePayload.handle((DigitalStorageDepotBucketModePayload) payload, context));

        // The host UI request goes client to server, and its paired response, registered two calls
        // below, goes server to client. The multiblock transfer registration between them is
        // independent, because each type is matched by its own TYPE.
        registrar.playToServer(
                HostUiRequestPayload.TYPE, HostUiRequestPayload.STREAM_CODEC,
                (payload, context) -> HostUiRequestPayload.handle((HostUiRequestPayload) payload, context));
        // The multiblock pattern transfer is server-bound, so only the client may send it, and its
        // handler runs on the server.
        registrar.playToServer(
                MultiblockPatternTransferPayload.TYPE, MultiblockPatternTransferPayload.STREAM_CODEC,
                (payload, context) -> MultiblockPatternTransferPayload.handle((MultiblockPatternTransferPayload) payload, context));
        registrar.playToClient(
                HostUiResponsePayload.TYPE, HostUiResponsePayload.STREAM_CODEC,
                (payload, context) -> HostUiResponsePayload.handle((HostUiResponsePayload) payload, context));
        // This is the first of eight server-bound hosted and trinity types in a row, covering the
        // registrations up to the client-bound response below.
        registrar.playToServer(
                TrinityHostedAutoBuildPayload.TYPE, TrinityHostedAutoBuildPayload.STREAM_CODEC,
                (payload, context) -> TrinityHostedAutoBuildPayload.handle((TrinityHostedAutoBuildPayload) payload, context));
        registrar.playToServer(
                TrinityHostedPriorityPayload.TYPE, TrinityHostedPriorityPayload.STREAM_CODEC,
                (payload, context) -> TrinityHostedPriorityPayload.handle((TrinityHostedPriorityPayload) payload, context));
        registrar.playToServer(
                TrinityHostedPatternSlotPayload.TYPE, TrinityHostedPatternSlotPayload.STREAM_CODEC,
                (payload, context) -> TrinityHostedPatternSlotPayload.handle((TrinityHostedPatternSlotPayload) payload, context));
        registrar.playToServer(
                TrinityHostedPatternQuickMovePayload.TYPE, TrinityHostedPatternQuickMovePayload.STREAM_CODEC,
                (payload, context) -> TrinityHostedPatternQuickMovePayload.handle((TrinityHostedPatternQuickMovePayload) payload, context));
        // Server-bound like its neighbours. Each of the eight types keeps its own codec, so a wire
        // change in one does not affect the others' decoding.
        registrar.playToServer(
                TrinityHostedPatternMigrationPayload.TYPE, TrinityHostedPatternMigrationPayload.STREAM_CODEC,
                (payload, context) -> TrinityHostedPatternMigrationPayload.handle((TrinityHostedPatternMigrationPayload) payload, context));
        registrar.playToServer(
                TrinityRefundPatternsPayload.TYPE, TrinityRefundPatternsPayload.STREAM_CODEC,
                (payload, context) -> TrinityRefundPatternsPayload.handle((TrinityRefundPatternsPayload) payload, context));
        registrar.playToServer(
                TrinityRefundRetainedItemsPayload.TYPE, TrinityRefundRetainedItemsPayload.STREAM_CODEC,
                (payload, context) -> TrinityRefundRetainedItemsPayload.handle((TrinityRefundRetainedItemsPayload) payload, context));
        registrar.playToServer(
                TrinityOpenCpuStatusPayload.TYPE, TrinityOpenCpuStatusPayload.STREAM_CODEC,
                (payload, context) -> TrinityOpenCpuStatusPayload.handle((TrinityOpenCpuStatusPayload) payload, context));
        // The only client-bound type in the hosted group, so it is the one type in this group the
        // server can send to the client.
        registrar.playToClient(
                TrinityHostedActionResponsePayload.TYPE, TrinityHostedActionResponsePayload.STREAM_CODEC,
                (payload, context) -> TrinityHostedActionResponsePayload.handle((TrinityHostedActionResponsePayload) payload, context));

        // The compass request is server-bound and the response on the next registration is
        // client-bound, so a full round trip uses both directions.
        registrar.playToServer(
                DataMeteoriteCompassRequestPayload.TYPE, DataMeteoriteCompassRequestPayload.STREAM_CODEC,
                (payload, context) -> DataMeteoriteCompassRequestPayload.handle((DataMeteoriteCompassRequestPayload) payload, context));
        registrar.playToClient(
                DataMeteoriteCompassResponsePayload.TYPE, DataMeteoriteCompassResponsePayload.STREAM_CODEC,
                (payload, context) -> DataMeteoriteCompassResponsePayload.handle((DataMeteoriteCompassResponsePayload) payload, context));

        // The orbital group starts with one client-bound HUD type. Two server-bound open types
        // follow it.
        registrar.playToClient(
                OrbitalControlHudSnapshotPayload.TYPE, OrbitalControlHudSnapshotPayload.STREAM_CODEC,
                (payload, context) -> OrbitalControlHudSnapshotPayload.handle((OrbitalControlHudSnapshotPayload) payload, context));
        registrar.playToServer(
                OrbitalControlOpenPayload.TYPE, OrbitalControlOpenPayload.STREAM_CODEC,
                (payload, context) -> OrbitalControlOpenPayload.handle((OrbitalControlOpenPayload) payload, context));
        registrar.playToServer(
                OrbitalControlConsoleOpenPayload.TYPE, OrbitalControlConsoleOpenPayload.STREAM_CODEC,
                (payload, context) -> OrbitalControlConsoleOpenPayload.handle((OrbitalControlConsoleOpenPayload) payload, context));
        // The tactical map request is server-bound, and the next registration, its response, is
        // client-bound.
        registrar.playToServer(
                OrbitalTacticalMapRequestPayload.TYPE, OrbitalTacticalMapRequestPayload.STREAM_CODEC,
                (payload, context) -> OrbitalTacticalMapRequestPayload.handle((OrbitalTacticalMapRequestPayload) payload, context));
        registrar.playToClient(
                OrbitalTacticalMapResponsePayload.TYPE, OrbitalTacticalMapResponsePayload.STREAM_CODEC,
                (payload, context) -> OrbitalTacticalMapResponsePayload.handle((OrbitalTacticalMapResponsePayload) payload, context));
        // The last two registrations are both client-bound. They end the 25 server-to-client types
        // in this method.
        registrar.playToClient(
                OrbitalAttackVisualsPayload.TYPE, OrbitalAttackVisualsPayload.STREAM_CODEC,
                (payload, context) -> OrbitalAttackVisualsPayload.handle((OrbitalAttackVisualsPayload) payload, context));
        registrar.playToClient(
                OrbitalProjectionVisualsPayload.TYPE, OrbitalProjectionVisualsPayload.STREAM_CODEC,
                (payload, context) -> OrbitalProjectionVisualsPayload.handle((OrbitalProjectionVisualsPayload) payload, context));
    }
}
