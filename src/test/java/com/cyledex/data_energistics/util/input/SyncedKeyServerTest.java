/*
 * Sends key-state batches through a full encode and decode of KeyStatePayload, then through its
 * server handler with a direct context for one player. It records what global listeners of one
 * synced mapping receive. A batch holding an unknown id is dropped whole. The decoder refuses
 * empty, oversized, negative-id and duplicate-id batches, and the constructor already refuses an
 * empty map.
 */
package com.cyledex.data_energistics.util.input;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.cyledex.data_energistics.common.network.packets.input.KeyStatePayload;
import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;

import it.unimi.dsi.fastutil.ints.Int2BooleanOpenHashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.IntStream;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.connection.ConnectionType;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.Test;

/** Synced custom keys, server side: a client's key-state batch reaches the global listeners. */
class SyncedKeyServerTest {
    /**
     * The payload bytes here are only varints and booleans, so an empty registry access is enough.
     */
    private static RegistryFriendlyByteBuf buffer() {
        return new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY, ConnectionType.OTHER);
    }

    private static void handle(KeyStatePayload payload, ServerPlayer player) {
        var buffer = buffer();
        KeyStatePayload.STREAM_CODEC.encode(buffer, payload);
        KeyStatePayload.handle(KeyStatePayload.STREAM_CODEC.decode(buffer), PayloadRegistrar.directContext(player));
    }

    @Test
    void keyStateReachesGlobalListeners() {
        var player = new ServerPlayer(new GameProfile(UUID.randomUUID(), "Steve"));
        List<String> received = new ArrayList<>();
        // Each call is recorded as the player's name, whether the mapping is DEPOT_BUCKET, and the
        // new down state.
        var bucket = SyncedKeyMappings.DEPOT_BUCKET.registerGlobalListener((who, mapping, down) ->
                received.add(who.getGameProfile().getName() + " " + (mapping == SyncedKeyMappings.DEPOT_BUCKET) + " " + down));
        // The sync id is found by searching 0 to 255 for the returned mapping; orElseThrow fails
        // the test if the mapping has none there.
        int id = IntStream.range(0, 256).filter(i -> SyncedKeyMapping.getFromSyncId(i) == bucket).findFirst().orElseThrow();

        handle(new KeyStatePayload(new Int2BooleanOpenHashMap(Map.of(id, true))), player);
        handle(new KeyStatePayload(new Int2BooleanOpenHashMap(Map.of(id, false))), player);
        // One unknown id rejects the whole batch.
        handle(new KeyStatePayload(new Int2BooleanOpenHashMap(Map.of(id, true, 100_000, true))), player);
        // Only two entries arrive: the third batch, holding the unknown 100_000, reaches no
        // listener, not even for the known id.
        assertEquals(List.of("Steve true true", "Steve true false"), received);
    }

    @Test
    void decodeRefusesBadBatches() {
        // Each body is a count followed by id–flag pairs. {0} is empty, and {257} is a count of
        // 257 with nothing behind it. {1, -1, 1} carries a negative id, and {2, 3, 1, 3, 0}
        // carries id 3 twice.
        int[][] bodies = {{0}, {257}, {1, -1, 1}, {2, 3, 1, 3, 0}};
        for (int[] body : bodies) {
            var buffer = buffer();
            for (int i = 0; i < body.length; i++) {
                // Counts and ids are varints; the last value of each entry is its boolean.
                boolean flag = i > 0 && i % 2 == 0;
                // Positions 2 and 4 hold the flags, position 0 holds the count, and the odd
                // positions hold the ids.
                if (flag) buffer.writeBoolean(body[i] != 0);
                else buffer.writeVarInt(body[i]);
            }
            assertThrows(DecoderException.class, () -> KeyStatePayload.STREAM_CODEC.decode(buffer));
        }
        assertThrows(IllegalArgumentException.class, () -> new KeyStatePayload(new Int2BooleanOpenHashMap()));
    }
}
