/*
 * Holds stream codecs that are shared by the meteorite payloads in this package.
 */
package com.cyledex.data_energistics.common.network.packets.meteorite;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.level.ChunkPos;

final class DataMeteoritePayloadCodecs {
    /**
     * Writes x then z as VarInts; a negative coordinate still round-trips, but it takes five
     * bytes.
     */
    static final StreamCodec<RegistryFriendlyByteBuf, ChunkPos> CHUNK_POSITION = StreamCodec.composite(
            ByteBufCodecs.VAR_INT,
            position -> position.x,
            ByteBufCodecs.VAR_INT,
            position -> position.z,
            ChunkPos::new
    );

    private DataMeteoritePayloadCodecs() {
    }
}
