/*
 * Checks that a synced key press, encoded and decoded through the KeyStatePayload stream codec,
 * runs the depot bucket action for the server player that sent it. send finds the key's sync id,
 * wraps a one-entry key state in a payload and hands the decoded copy to the handler with a direct
 * context for that player. key reads the translation key of the player's last chat message, so
 * each toggle's feedback can be checked after the held depot's mode.
 */
package com.cyledex.data_energistics.common.input;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyledex.data_energistics.common.data.DEItems;
import com.cyledex.data_energistics.common.item.depot.DigitalStorageDepotBlockItem;
import com.cyledex.data_energistics.common.network.packets.input.KeyStatePayload;
import com.cyledex.data_energistics.util.input.SyncedKeyMapping;
import com.cyledex.data_energistics.util.input.SyncedKeyMappings;

import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;

import it.unimi.dsi.fastutil.ints.Int2BooleanOpenHashMap;

import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;
import java.util.stream.IntStream;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.network.connection.ConnectionType;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The start binds the synced keys' server actions: a pressed key's KeyStatePayload runs them for its sender. */
class KeyActionsTest {
    @BeforeAll
    static void start() throws Exception {
        // Only the dedicated server dist starts; the payload handler runs with no client at all.
        StandInLoader.start(Dist.DEDICATED_SERVER);
    }

    static void send(ServerPlayer player, SyncedKeyMapping key, boolean down) {
        // Scans sync ids 0 to 255 for the one mapped to this key by identity; orElseThrow fails
        // the test if the key has no id in that range.
        int id = IntStream.range(0, 256).filter(i -> SyncedKeyMapping.getFromSyncId(i) == key).findFirst().orElseThrow();
        var buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY, ConnectionType.OTHER);
        // Round trips through the stream codec so the wire format is covered, not only the
        // handler.
        KeyStatePayload.STREAM_CODEC.encode(buffer, new KeyStatePayload(new Int2BooleanOpenHashMap(Map.of(id, down))));
        KeyStatePayload.handle(KeyStatePayload.STREAM_CODEC.decode(buffer), PayloadRegistrar.directContext(player));
    }

    @Test
    void depotBucketKeyTogglesTheHeldDepot(@TempDir Path world) {
        var server = new MinecraftServer(world);
        var player = new ServerPlayer(server, server.overworld(), new GameProfile(UUID.randomUUID(), "Steve"), null);
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(DEItems.DIGITAL_STORAGE_DEPOT.get()));

        send(player, SyncedKeyMappings.DEPOT_BUCKET, true);
        assertTrue(DigitalStorageDepotBlockItem.isBucketMode(player.getOffhandItem()), "the off hand, as the main hand holds none");
        assertEquals("message.data_energistics.digital_storage_depot.bucket_mode_on", key(player));

        // A release sits between the two presses; the second press then turns bucket mode back
        // off, so each press flips it.
        send(player, SyncedKeyMappings.DEPOT_BUCKET, false);
        assertTrue(DigitalStorageDepotBlockItem.isBucketMode(player.getOffhandItem()), "a release runs nothing");
        send(player, SyncedKeyMappings.DEPOT_BUCKET, true);
        assertFalse(DigitalStorageDepotBlockItem.isBucketMode(player.getOffhandItem()));
        assertEquals("message.data_energistics.digital_storage_depot.bucket_mode_off", key(player));
    }

    static String key(ServerPlayer player) {
        // getLast throws if the player received no message, and the cast throws if the last
        // message is not a MutableComponent.
        return ((MutableComponent) player.receivedMessages().getLast()).getKey();
    }
}
