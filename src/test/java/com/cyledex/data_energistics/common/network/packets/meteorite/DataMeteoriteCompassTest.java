/*
 * Checks that reading the data meteorite compass's "angle" property on the client sends a request
 * for the holder's chunk. It also checks that the server answers with the nearest meteorite it
 * knows in that level, and that the needle then turns toward it. deliver takes what
 * PacketDistributor queued and passes each payload through its stream codec to the matching
 * handler. It keeps draining until nothing is left, so a request and the response it causes are
 * both carried in one call. The two tests share the server built in start, but the second moves
 * its player into a separate empty server. Each reading of needle is also what sends requests.
 */
package com.cyledex.data_energistics.common.network.packets.meteorite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.server.services.compass.ServerCompassService;

import com.cyledex.data_energistics.common.data.DEItems;
import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.connection.ConnectionType;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The compass held on the started client asks the server through its payloads and points at the answer. */
class DataMeteoriteCompassTest {
    /**
     * The shared temporary directory holds the world of the class-wide server; the second test
     * resolves a subdirectory of it for its own server.
     */
    @TempDir
    static Path world;
    /**
     * Built once for all tests, so meteorites added by one test stay in its overworld for the
     * others.
     */
    static MinecraftServer server;

    @BeforeAll
    static void start() throws Exception {
        // The client side is started before any server exists, because LocalPlayer, ItemProperties
        // and the compass property used below are client classes.
        StandInLoader.start(Dist.CLIENT);
        server = new MinecraftServer(world);
    }

    static RegistryFriendlyByteBuf buffer() {
        // Each payload gets a new buffer, so a decode never reads bytes left by an earlier encode.
        return new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY, ConnectionType.OTHER);
    }

    /** Carries the sent payloads over the wire to the handlers DEPayloads registers; returns the responses. */
    static List<DataMeteoriteCompassResponsePayload> deliver(ServerPlayer serverPlayer, LocalPlayer clientPlayer) {
        List<DataMeteoriteCompassResponsePayload> responses = new ArrayList<>();
        // Handling a request queues a response, so the queue is drained again after each pass. The
        // loop ends only when a drain comes back empty.
        for (var sent = PacketDistributor.drainSent(); !sent.isEmpty(); sent = PacketDistributor.drainSent()) {
            for (var each : sent) {
                var buffer = buffer();
                // Requests go to the server handler with the server player as context. Any other
                // payload is cast as a response, so an unexpected type fails with a
                // ClassCastException.
                if (each.payload() instanceof DataMeteoriteCompassRequestPayload request) {
                    DataMeteoriteCompassRequestPayload.STREAM_CODEC.encode(buffer, request);
                    DataMeteoriteCompassRequestPayload.handle(DataMeteoriteCompassRequestPayload.STREAM_CODEC.decode(buffer),
                            PayloadRegistrar.directContext(serverPlayer));
                } else {
                    // Every response must be addressed to the player who asked.
                    assertSame(serverPlayer, each.target());
                    var response = (DataMeteoriteCompassResponsePayload) each.payload();
                    DataMeteoriteCompassResponsePayload.STREAM_CODEC.encode(buffer, response);
                    responses.add(DataMeteoriteCompassResponsePayload.STREAM_CODEC.decode(buffer));
                    // The client handler receives the decoded copy, so the codec round trip and
                    // the handler are checked together.
                    DataMeteoriteCompassResponsePayload.handle(responses.getLast(), PayloadRegistrar.directContext(clientPlayer));
                }
            }
        }
        return responses;
    }

    static float needle(LocalPlayer holder) {
        // A new stack is made on each call. The property is evaluated with a null level and seed
        // 0, so only the holder's position, rotation and client state affect it.
        var compass = DEItems.DATA_METEORITE_COMPASS.toStack();
        return ItemProperties.getProperty(compass, ResourceLocation.withDefaultNamespace("angle")).call(compass, null, holder, 0);
    }

    /**
     * A random UUID keeps each player distinct, and all of them stand at height 70 in the shared
     * overworld.
     */
    static ServerPlayer playerAt(double x, double z) {
        var player = new ServerPlayer(new GameProfile(UUID.randomUUID(), "Steve"));
        player.setServerLevel(server.overworld());
        player.setPos(x, 70, z);
        return player;
    }

    static LocalPlayer clientOf(ServerPlayer player) {
        // The client copy takes over profile and position but not rotation, so its yaw starts at
        // 0.
        var client = new LocalPlayer(player.getGameProfile());
        client.setPos(player.getX(), player.getY(), player.getZ());
        return client;
    }

    @Test
    void theCompassPointsAtTheClosestMeteoriteTheServerKnows() {
        // The player will stand at x 8.5, z 7.5, about 408 blocks from this meteorite and about 90
        // blocks from the one at x 99. The server must pick the second.
        ServerCompassService.addMeteorite(server.overworld(), new BlockPos(-400, 60, 8));
        ServerCompassService.addMeteorite(server.overworld(), new BlockPos(99, 60, 7));
        var serverPlayer = playerAt(8.5, 7.5);
        var holder = clientOf(serverPlayer);
        // Until the server answers, the needle rests ahead.
        assertEquals(0.0F, needle(holder));
        // Position 8.5, 7.5 falls in chunk (0, 0), which the response echoes as requestedPos.
        var responses = deliver(serverPlayer, holder);
        assertEquals(List.of(new DataMeteoriteCompassResponsePayload(new ChunkPos(0, 0),
                Optional.of(new BlockPos(99, 60, 7)))), responses);
        // Facing south (yaw 0) the meteorite lies east, a quarter turn to the left: three quarters clockwise.
        assertEquals(0.75F, needle(holder), 1.0E-3F);
        // A yaw of -90 faces east, straight at the meteorite, so the needle reads zero turn.
        holder.setYRot(-90.0F);
        assertEquals(0.0F, needle(holder), 1.0E-3F);
    }

    @Test
    void aLevelWithoutMeteoritesAnswersNoneAndEachChunkIsAskedOnce() throws Exception {
        var serverPlayer = playerAt(1000.0, 1000.0);
        serverPlayer.setServerLevel(new MinecraftServer(world.resolve("empty")).overworld());
        var holder = clientOf(serverPlayer);
        // Two readings in the same chunk before any answer still produce only one request and one
        // response below.
        needle(holder);
        needle(holder);
        var responses = deliver(serverPlayer, holder);
        assertEquals(1, responses.size());
        // Block 1000 lies in chunk 62 on both axes, since 1000 / 16 rounds down to 62.
        assertEquals(new ChunkPos(62, 62), responses.getFirst().requestedPos());
        assertTrue(responses.getFirst().closestMeteorite().isEmpty());
        // An empty answer leaves the needle at rest, as before any answer.
        assertEquals(0.0F, needle(holder));
        // Reading the needle after the answer arrives queues nothing, so the answer is kept per
        // chunk.
        assertTrue(PacketDistributor.drainSent().isEmpty());
        // In another world the chunk is asked about again.
        Minecraft.getInstance().level = new ClientLevel(Level.OVERWORLD);
        needle(holder);
        // One new reading in the new client level gives exactly one new round trip.
        assertEquals(1, deliver(serverPlayer, holder).size());
    }
}
