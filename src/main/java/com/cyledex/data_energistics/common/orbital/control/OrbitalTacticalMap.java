/*
 * Answers a tactical-map request with markers for living entities near a chunk. It resolves the
 * console the player is linked to and searches a square of chunks around the centre in that
 * console's level. The results go back as one payload. The radius is clamped and the marker count
 * capped, so one request's work stays bounded.
 */
package com.cyledex.data_energistics.common.orbital.control;

import com.cyledex.data_energistics.common.network.packets.orbital.map.OrbitalTacticalMapResponsePayload;
import com.cyledex.data_energistics.common.orbital.control.ui.OrbitalControlPlayerMenu;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The tactical map of the area around a chunk: the living things the linked console's level holds there, as markers.
 */
public final class OrbitalTacticalMap {
    /** Chunks around the centre a request may cover. */
    public static final int MAX_RADIUS = 8;
    /** Markers one answer carries at most. */
    public static final int MAX_MARKERS = 256;

    private OrbitalTacticalMap() {
    }

    /**
     * Answers the player with the markers around the chunk, in the level of the console the player is linked to; a
     * player with no linked, powered console gets no answer.
     */
    public static void respond(ServerPlayer player, ChunkPos center, int radius) {
        var console = OrbitalControlPlayerMenu.linkedConsole(player);
        if (console == null || !console.getMainNode().isOnline() || console.getLevel() == null) return;
        // A requested radius of 12 becomes 8, and -3 becomes 0. The clamped value is sent back so
        // the client knows which area the answer covers.
        int clamped = Math.clamp(radius, 0, MAX_RADIUS);
        var level = console.getLevel();
        // The box runs from the west/north edge of chunk centre-r to the east/south edge of chunk
        // centre+r, which is why 1 is added. For example, centre x=2 and r=1 give x from 16 to 64
        // blocks, which covers chunks 1 to 3 over the full build height.
        var area = new AABB((center.x - clamped) * 16.0D, level.getMinBuildHeight(), (center.z - clamped) * 16.0D,
                (center.x + clamped + 1) * 16.0D, level.getMaxBuildHeight(), (center.z + clamped + 1) * 16.0D);
        // The limit keeps the first 256 in the order getEntitiesOfClass returns them, not the
        // nearest ones. Each marker records whether the entity is a player.
        var markers = level.getEntitiesOfClass(LivingEntity.class, area, LivingEntity::isAlive).stream()
                .limit(MAX_MARKERS)
                .map(entity -> new OrbitalTacticalMapResponsePayload.Marker(entity.getId(), entity.blockPosition(), entity instanceof Player))
                .toList();
        PacketDistributor.sendToPlayer(player, new OrbitalTacticalMapResponsePayload(center, clamped, markers));
    }
}
