/*
 * Server-to-client snapshot of the orbital control HUD. On the server, capture reads a console
 * block entity: it counts the active uplink beacons in the console's grid, notes whether the
 * console's main node is online, and takes the level's game time as the revision. On the client,
 * handle passes the decoded snapshot to OrbitalControlHudClientState on the main thread.
 */
package com.cyledex.data_energistics.common.network.packets.orbital.control;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.client.hud.orbital.OrbitalControlHudClientState;
import com.cyledex.data_energistics.common.blockentity.orbital.OrbitalControlConsoleBlockEntity;
import com.cyledex.data_energistics.common.blockentity.orbital.OrbitalUplinkBeaconBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * What the orbital control HUD shows: the linked console, how many powered uplink beacons its network has, whether
 * the console is online, and the server's game time as the revision the orbital animations follow.
 */
public record OrbitalControlHudSnapshotPayload(
        boolean linked,
        BlockPos console,
        int uplinks,
        boolean online,
        long revision
) implements CustomPacketPayload {
    /** No console linked: the HUD shows nothing. */
    public static final OrbitalControlHudSnapshotPayload NONE = new OrbitalControlHudSnapshotPayload(false, BlockPos.ZERO, 0, false, 0L);
    public static final CustomPacketPayload.Type<OrbitalControlHudSnapshotPayload> TYPE =
            new CustomPacketPayload.Type<>(Data_Energistics.id("orbital_control_hud_snapshot"));
    /**
     * Fields are written in declaration order. uplinks and revision are variable-length, so small
     * counts and early game times take only a few bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OrbitalControlHudSnapshotPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, OrbitalControlHudSnapshotPayload::linked,
            BlockPos.STREAM_CODEC, OrbitalControlHudSnapshotPayload::console,
            ByteBufCodecs.VAR_INT, OrbitalControlHudSnapshotPayload::uplinks,
            ByteBufCodecs.BOOL, OrbitalControlHudSnapshotPayload::online,
            ByteBufCodecs.VAR_LONG, OrbitalControlHudSnapshotPayload::revision,
            OrbitalControlHudSnapshotPayload::new);

    /**
     * Always reports linked as true, so NONE is the only unlinked snapshot. A console whose node
     * has no grid reports 0 uplinks, and one with no level reports revision 0, the same revision
     * as NONE.
     */
    public static OrbitalControlHudSnapshotPayload capture(OrbitalControlConsoleBlockEntity console) {
        var grid = console.getMainNode().getGrid();
        // Counts only the beacons in the grid's active-machine set. For example, three beacons on
        // the grid with one of them not active give 2.
        int uplinks = grid == null ? 0 : grid.getActiveMachines(OrbitalUplinkBeaconBlockEntity.class).size();
        long revision = console.getLevel() == null ? 0L : console.getLevel().getGameTime();
        return new OrbitalControlHudSnapshotPayload(true, console.getBlockPos(), uplinks, console.getMainNode().isOnline(), revision);
    }

    @Override
    public CustomPacketPayload.Type<OrbitalControlHudSnapshotPayload> type() {
        return TYPE;
    }

    public static void handle(OrbitalControlHudSnapshotPayload payload, IPayloadContext context) {
        // Queued so the HUD state is changed on the client's main thread.
        context.enqueueWork(() -> OrbitalControlHudClientState.accept(payload));
    }
}
