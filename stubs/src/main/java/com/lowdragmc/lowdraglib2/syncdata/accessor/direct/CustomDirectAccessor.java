// Stand-in for LDLib2's CustomDirectAccessor: syncs and saves values of one type through that type's codec and stream
// codec.
package com.lowdragmc.lowdraglib2.syncdata.accessor.direct;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public final class CustomDirectAccessor<T> {
    private final Class<T> type;
    private final Codec<T> codec;
    private final StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;

    private CustomDirectAccessor(Class<T> type, Codec<T> codec, StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
        this.type = type;
        this.codec = codec;
        this.streamCodec = streamCodec;
    }

    public static <T> Builder<T> builder(Class<T> type) {
        return new Builder<>(type);
    }

    public Class<T> type() {
        return type;
    }

    public Codec<T> codec() {
        return codec;
    }

    public StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec() {
        return streamCodec;
    }

    public static final class Builder<T> {
        private final Class<T> type;
        private Codec<T> codec;
        private StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;

        private Builder(Class<T> type) {
            this.type = type;
        }

        public Builder<T> codec(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        public Builder<T> streamCodec(StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
            this.streamCodec = streamCodec;
            return this;
        }

        public CustomDirectAccessor<T> build() {
            if (codec == null || streamCodec == null) {
                throw new IllegalStateException("An accessor needs a codec and a stream codec");
            }
            return new CustomDirectAccessor<>(type, codec, streamCodec);
        }
    }
}
