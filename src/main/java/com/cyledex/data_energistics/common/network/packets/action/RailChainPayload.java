/*
 * Carries an ordered list of points from the server and draws each neighbouring pair as a line of
 * electric-spark particles on the receiving client. Each point travels as three doubles. handle
 * runs on the game thread and spaces sparks evenly along every segment, so a list of n points
 * draws n-1 segments.
 */
package com.cyledex.data_energistics.common.network.packets.action;

import com.cyledex.data_energistics.Data_Energistics;

import io.netty.buffer.ByteBuf;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Tells nearby clients how an FE rail shot chained: the impact point first, then each entity it
 * jumped to, at most 4096 points in all. The client draws sparks along each jump.
 */
public record RailChainPayload(ObjectList<Vec3> points) implements CustomPacketPayload {
    public static final int MAXIMUM_POINTS = 4096;
    /** Sparks per block along a jump. */
    private static final double SPARKS_PER_BLOCK = 2.0D;

    public static final Type<RailChainPayload> TYPE = new Type<>(Data_Energistics.id("rail_chain"));

    /**
     * Each point costs 24 bytes, so a full list of 4096 points is 98,304 bytes.
     */
    private static final StreamCodec<ByteBuf, Vec3> POINT_CODEC = StreamCodec.composite(
            ByteBufCodecs.DOUBLE,
            point -> point.x,
            ByteBufCodecs.DOUBLE,
            point -> point.y,
            ByteBufCodecs.DOUBLE,
            point -> point.z,
            Vec3::new
    );
    /** More than MAXIMUM_POINTS points fail to encode and to decode. */
    public static final StreamCodec<RegistryFriendlyByteBuf, RailChainPayload> STREAM_CODEC = POINT_CODEC
            .apply(ByteBufCodecs.list(MAXIMUM_POINTS))
            .map(points -> new RailChainPayload(new ObjectArrayList<>(points)), payload -> payload.points())
            .cast();

    @Override
    public Type<RailChainPayload> type() {
        return TYPE;
    }

    public static void handle(RailChainPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Level level = context.player().level();
            // Starting at 1 pairs each point with the one before it, so with fewer than two points
            // no particle is drawn.
            for (int index = 1; index < payload.points().size(); index++) {
                Vec3 from = payload.points().get(index - 1);
                Vec3 to = payload.points().get(index);
                // Example: a 3.2-block jump gives ceil(6.4) = 7 steps. The floor of 1 keeps a
                // zero-length jump from dividing by zero below.
                int sparks = Math.max(1, (int) Math.ceil(from.distanceTo(to) * SPARKS_PER_BLOCK));
                // The loop is inclusive, so 7 steps draw 8 sparks from the start point to the end
                // point. A point shared by two jumps gets a spark from each of them.
                for (int spark = 0; spark <= sparks; spark++) {
                    Vec3 at = from.lerp(to, spark / (double) sparks);
                    level.addParticle(ParticleTypes.ELECTRIC_SPARK, at.x, at.y, at.z, 0.0D, 0.0D, 0.0D);
                }
            }
        });
    }
}
