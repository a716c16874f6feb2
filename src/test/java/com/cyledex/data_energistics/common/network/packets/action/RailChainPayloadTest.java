/*
 * Sends a RailChainPayload through its stream codec and back, then handles it on a client Level
 * whose addParticle records where each spark was drawn, and checks that chains over MAXIMUM_POINTS
 * are refused both when encoding and when decoding. The handler finds the level through the player
 * in a direct context.
 */
package com.cyledex.data_energistics.common.network.packets.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.connection.ConnectionType;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.Test;

/** The rail chain reaches a client as points and is drawn as sparks along each jump. */
class RailChainPayloadTest {
    /**
     * A fresh unpooled buffer with empty registry access for each encode or decode.
     */
    private static RegistryFriendlyByteBuf buffer() {
        return new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY, ConnectionType.OTHER);
    }

    @Test
    void chainArrivesAndSparksAlongEachJump() {
        // Two jumps: 2 blocks along x from the origin, then 1 block along z.
        var points = new ObjectArrayList<Vec3>();
        points.add(Vec3.ZERO);
        points.add(new Vec3(2, 0, 0));
        points.add(new Vec3(2, 0, 1));
        var buffer = buffer();
        RailChainPayload.STREAM_CODEC.encode(buffer, new RailChainPayload(points));
        var received = RailChainPayload.STREAM_CODEC.decode(buffer);
        assertEquals(points, received.points());

        List<Vec3> sparks = new ArrayList<>();
        // A client level that records each particle's position; the recipe manager throws, so
        // handling that asks for it fails the test.
        Level client = new Level(Level.OVERWORLD, true) {
            @Override
            public RecipeManager getRecipeManager() {
                throw new UnsupportedOperationException();
            }

            @Override
            public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
                sparks.add(new Vec3(x, y, z));
            }
        };
        var player = new ServerPlayer(new GameProfile(UUID.randomUUID(), "Alex"));
        player.setLevel(client);
        // Runs the handler at once with the player whose level records the sparks.
        RailChainPayload.handle(received, PayloadRegistrar.directContext(player));
        // Two sparks per block, ends included: 5 along the first jump, 3 along the second.
        assertEquals(8, sparks.size());
        // The last spark sits exactly on the chain's last point.
        assertEquals(new Vec3(2, 0, 1), sparks.get(7));
    }

    @Test
    void moreThan4096PointsAreRefused() {
        var points = new ObjectArrayList<Vec3>();
        // Looping from 0 through MAXIMUM_POINTS inclusive gives one point more than allowed.
        for (int i = 0; i <= RailChainPayload.MAXIMUM_POINTS; i++) {
            points.add(new Vec3(i, 0, 0));
        }
        assertThrows(EncoderException.class, () -> RailChainPayload.STREAM_CODEC.encode(buffer(), new RailChainPayload(points)));
        var forged = buffer();
        // Writes only a count one over the limit with no point data, so the DecoderException has
        // to come from the count check.
        forged.writeVarInt(RailChainPayload.MAXIMUM_POINTS + 1);
        assertThrows(DecoderException.class, () -> RailChainPayload.STREAM_CODEC.decode(forged));
    }
}
