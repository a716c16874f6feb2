// Stand-in for Minecraft's CustomPacketPayload: a mod packet, identified by its Type id and sent
// through a StreamCodec.
package net.minecraft.network.protocol.common.custom;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.codec.StreamDecoder;
import net.minecraft.network.codec.StreamMemberEncoder;
import net.minecraft.resources.ResourceLocation;

public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    /** A stream codec from the payload's own write method and its buffer-reading constructor. */
    static <B extends ByteBuf, T extends CustomPacketPayload> StreamCodec<B, T> codec(
            StreamMemberEncoder<B, T> encoder, StreamDecoder<B, T> decoder) {
        return StreamCodec.of((buffer, value) -> encoder.encode(value, buffer), decoder);
    }

    /** The id that names a payload type on the wire and in the registrar. */
    record Type<T extends CustomPacketPayload>(ResourceLocation id) {
    }
}
