/*
 * Carries what is needed to spawn a cannon bolt over the network: the ammunition stack, a launch
 * velocity, the shot and an optional rail shot, all encoded by one stream codec. The compact
 * constructor rejects any non-finite velocity component. Decoding runs through that constructor,
 * so a packet carrying NaN or infinity fails to build instead of spawning a bolt with that motion.
 */
package com.cyledex.data_energistics.common.entity.projectile.cannon;

import java.util.Optional;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public record CannonBoltSpawn(ItemStack ammunition, Vec3 velocity, CannonShot shot, Optional<RailShot> railShot) {
    /**
     * Writes the components as raw doubles in x, y, z order, and the decoder reads them back in
     * that same order.
     */
    private static final StreamCodec<FriendlyByteBuf, Vec3> VELOCITY_CODEC = StreamCodec.composite(
            ByteBufCodecs.DOUBLE,
            vector -> vector.x,
            ByteBufCodecs.DOUBLE,
            vector -> vector.y,
            ByteBufCodecs.DOUBLE,
            vector -> vector.z,
            (x, y, z) -> new Vec3(x, y, z)
    );
    /**
     * Field order here is the wire order, so reordering these pairs changes the packet format; the
     * rail shot is sent as a presence flag followed by the value only when present.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CannonBoltSpawn> STREAM_CODEC = StreamCodec.composite(
            ItemStack.STREAM_CODEC,
            CannonBoltSpawn::ammunition,
            VELOCITY_CODEC,
            CannonBoltSpawn::velocity,
            CannonShot.STREAM_CODEC,
            CannonBoltSpawn::shot,
            ByteBufCodecs.optional(RailShot.STREAM_CODEC),
            CannonBoltSpawn::railShot,
            CannonBoltSpawn::new
    );

    public CannonBoltSpawn {
        if (!Double.isFinite(velocity.x) || !Double.isFinite(velocity.y) || !Double.isFinite(velocity.z)) {
            throw new IllegalArgumentException("Invalid projectile spawn velocity");
        }
    }
}
