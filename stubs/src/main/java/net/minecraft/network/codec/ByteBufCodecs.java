// Stand-in for Minecraft's ByteBufCodecs: stream codecs for basic values on a raw Netty ByteBuf
// (booleans, doubles, variable-length ints and longs, UTF-8 strings, lists, optionals) and a
// bridge from a serialization Codec (sent as NBT).
package net.minecraft.network.codec;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;

import org.joml.Vector3f;

public final class ByteBufCodecs {
    public static final StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    public static final StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);
    public static final StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);
    public static final StreamCodec<ByteBuf, Vector3f> VECTOR3F = StreamCodec.of(
            (buffer, vector) -> buffer.writeFloat(vector.x()).writeFloat(vector.y()).writeFloat(vector.z()),
            buffer -> new Vector3f(buffer.readFloat(), buffer.readFloat(), buffer.readFloat()));

    /** A compound tag in NBT binary form. */
    public static final StreamCodec<ByteBuf, CompoundTag> COMPOUND_TAG = StreamCodec.of(
            (buffer, tag) -> {
                try {
                    NbtIo.writeAnyTag(tag, new ByteBufOutputStream(buffer));
                } catch (IOException exception) {
                    throw new EncoderException(exception);
                }
            },
            buffer -> {
                try {
                    // Reads with no size quota here, while Minecraft's COMPOUND_TAG limits the tag
                    // through an NbtAccounter.
                    if (NbtIo.readAnyTag(new ByteBufInputStream(buffer)) instanceof CompoundTag tag) {
                        return tag;
                    }
                } catch (IOException exception) {
                    throw new DecoderException(exception);
                }
                throw new DecoderException("Expected a compound tag");
            });

    public static final StreamCodec<ByteBuf, Double> DOUBLE = StreamCodec.of(ByteBuf::writeDouble, ByteBuf::readDouble);

    /** An int in 1 to 5 bytes, seven bits per byte, low bits first; the top bit marks "more". */
    public static final StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(
            (buffer, value) -> {
                int rest = value;
                while ((rest & ~0x7F) != 0) {
                    buffer.writeByte((rest & 0x7F) | 0x80);
                    rest >>>= 7;
                }
                buffer.writeByte(rest);
            },
            buffer -> {
                int result = 0;
                for (int shift = 0; shift < 35; shift += 7) {
                    byte next = buffer.readByte();
                    result |= (next & 0x7F) << shift;
                    if ((next & 0x80) == 0) {
                        return result;
                    }
                }
                throw new DecoderException("VarInt too big");
            });

    /** A long in 1 to 10 bytes, encoded like VAR_INT. */
    public static final StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(
            (buffer, value) -> {
                long rest = value;
                while ((rest & ~0x7FL) != 0) {
                    buffer.writeByte((int) (rest & 0x7F) | 0x80);
                    rest >>>= 7;
                }
                buffer.writeByte((int) rest);
            },
            buffer -> {
                long result = 0;
                for (int shift = 0; shift < 70; shift += 7) {
                    byte next = buffer.readByte();
                    result |= (long) (next & 0x7F) << shift;
                    if ((next & 0x80) == 0) {
                        return result;
                    }
                }
                throw new DecoderException("VarLong too big");
            });

    public static final StreamCodec<ByteBuf, String> STRING_UTF8 = stringUtf8(32767);

    private ByteBufCodecs() {
    }

    /**
     * A string of at most maxLength chars, sent as a VAR_INT byte count then UTF-8 bytes. Longer
     * strings fail to encode (EncoderException) and to decode (DecoderException).
     */
    public static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        return StreamCodec.of(
                (buffer, value) -> {
                    if (value.length() > maxLength) {
                        throw new EncoderException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
                    }
                    byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
                    if (bytes.length > maxLength * 3) {
                        throw new EncoderException("String too big (was " + bytes.length + " bytes encoded, max " + maxLength * 3 + ")");
                    }
                    VAR_INT.encode(buffer, bytes.length);
                    buffer.writeBytes(bytes);
                },
                buffer -> {
                    int length = VAR_INT.decode(buffer);
                    if (length < 0 || length > maxLength * 3) {
                        throw new DecoderException("Invalid string byte length " + length + " (max " + maxLength * 3 + ")");
                    }
                    if (length > buffer.readableBytes()) {
                        throw new DecoderException("String length " + length + " exceeds the " + buffer.readableBytes() + " readable bytes");
                    }
                    byte[] bytes = new byte[length];
                    buffer.readBytes(bytes);
                    String value = new String(bytes, StandardCharsets.UTF_8);
                    if (value.length() > maxLength) {
                        throw new DecoderException("String too long (" + value.length() + " characters, max " + maxLength + ")");
                    }
                    return value;
                });
    }

    /**
     * Sends a value through a serialization codec: encoded to NBT with NbtOps and written as one
     * tag. Encoding or decoding errors throw EncoderException / DecoderException.
     */
    public static <T> StreamCodec<RegistryFriendlyByteBuf, T> fromCodecWithRegistries(Codec<T> codec) {
        return StreamCodec.of(
                (buffer, value) -> {
                    // Uses plain NbtOps and ignores the buffer's registry access, while
                    // Minecraft's version encodes and parses through RegistryOps made from
                    // registryAccess(), so registry-aware codecs work there.
                    var result = codec.encodeStart(NbtOps.INSTANCE, value);
                    if (result.isError()) {
                        throw new EncoderException("Failed to encode: " + result.error().orElseThrow().message() + " " + value);
                    }
                    Tag tag = result.getOrThrow();
                    try {
                        NbtIo.writeAnyTag(tag, new ByteBufOutputStream(buffer));
                    } catch (IOException exception) {
                        throw new EncoderException(exception);
                    }
                },
                buffer -> {
                    Tag tag;
                    try {
                        // No NbtAccounter quota is applied here, unlike Minecraft's version, which
                        // caps the tag size while reading.
                        tag = NbtIo.readAnyTag(new ByteBufInputStream(buffer));
                    } catch (IOException exception) {
                        throw new DecoderException(exception);
                    }
                    if (tag == null) {
                        throw new DecoderException("Missing codec value");
                    }
                    var result = codec.parse(NbtOps.INSTANCE, tag);
                    if (result.isError()) {
                        throw new DecoderException("Failed to decode: " + result.error().orElseThrow().message());
                    }
                    return result.getOrThrow();
                });
    }

    public static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return list(Integer.MAX_VALUE);
    }

    /**
     * A list sent as a VAR_INT size then each element; more than maxSize elements fail to encode
     * and to decode.
     */
    public static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int maxSize) {
        return element -> StreamCodec.of(
                (buffer, values) -> {
                    if (values.size() > maxSize) {
                        throw new EncoderException("List too big (" + values.size() + " > " + maxSize + ")");
                    }
                    VAR_INT.encode(buffer, values.size());
                    for (V value : values) {
                        element.encode(buffer, value);
                    }
                },
                buffer -> {
                    int size = VAR_INT.decode(buffer);
                    if (size < 0 || size > maxSize) {
                        throw new DecoderException("Invalid list size " + size + " (max " + maxSize + ")");
                    }
                    List<V> values = new ArrayList<>(Math.min(size, 65536));
                    for (int index = 0; index < size; index++) {
                        values.add(element.decode(buffer));
                    }
                    return values;
                });
    }

    /** An optional sent as a presence boolean, then the value when present. */
    public static <B extends ByteBuf, V> StreamCodec<B, Optional<V>> optional(StreamCodec<B, V> codec) {
        return StreamCodec.of(
                (buffer, value) -> {
                    buffer.writeBoolean(value.isPresent());
                    value.ifPresent(present -> codec.encode(buffer, present));
                },
                buffer -> buffer.readBoolean() ? Optional.of(codec.decode(buffer)) : Optional.empty());
    }
}
