// Stand-in for Minecraft's FriendlyByteBuf: a Netty ByteBuf with Minecraft's wire helpers
// (VarInt/VarLong, length-prefixed UTF-8 strings, UUIDs, NBT, resource locations).
// It is a view over the source buffer: it shares the bytes and the reference count, but keeps
// its own reader and writer index (the source's indexes are only read at construction).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.buffer.DuplicatedByteBuf;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;

import java.io.IOException;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.ResourceLocation;

import org.jspecify.annotations.Nullable;

@SuppressWarnings("deprecation")
public class FriendlyByteBuf extends DuplicatedByteBuf {
    private static final int DEFAULT_MAX_STRING_LENGTH = 32767;

    /**
     * Minecraft's FriendlyByteBuf forwards every call to the source buffer, so reading or writing
     * through it moves the source's own indexes; this stub's indexes do not.
     */
    public FriendlyByteBuf(ByteBuf source) {
        super(source);
    }

    public FriendlyByteBuf writeVarInt(int value) {
        ByteBufCodecs.VAR_INT.encode(this, value);
        return this;
    }

    public int readVarInt() {
        return ByteBufCodecs.VAR_INT.decode(this);
    }

    public FriendlyByteBuf writeVarLong(long value) {
        ByteBufCodecs.VAR_LONG.encode(this, value);
        return this;
    }

    public long readVarLong() {
        return ByteBufCodecs.VAR_LONG.decode(this);
    }

    public FriendlyByteBuf writeUtf(String value) {
        return writeUtf(value, DEFAULT_MAX_STRING_LENGTH);
    }

    /** Writes a string of at most maxLength chars; a longer one throws EncoderException. */
    public FriendlyByteBuf writeUtf(String value, int maxLength) {
        ByteBufCodecs.stringUtf8(maxLength).encode(this, value);
        return this;
    }

    public String readUtf() {
        return readUtf(DEFAULT_MAX_STRING_LENGTH);
    }

    /** Reads a string of at most maxLength chars; a longer one throws DecoderException. */
    public String readUtf(int maxLength) {
        return ByteBufCodecs.stringUtf8(maxLength).decode(this);
    }

    public FriendlyByteBuf writeUUID(UUID value) {
        writeLong(value.getMostSignificantBits());
        writeLong(value.getLeastSignificantBits());
        return this;
    }

    public UUID readUUID() {
        return new UUID(readLong(), readLong());
    }

    /** Writes one tag in NBT binary form; null is written as an empty (TAG_END) tag. */
    public FriendlyByteBuf writeNbt(@Nullable Tag tag) {
        try {
            NbtIo.writeAnyTag(tag, new ByteBufOutputStream(this));
        } catch (IOException exception) {
            throw new EncoderException(exception);
        }
        return this;
    }

    /** Reads a tag written by writeNbt: null for an empty tag, DecoderException for a non-compound. */
    public @Nullable CompoundTag readNbt() {
        Tag tag;
        try {
            // Reads with no size quota here, while Minecraft's readNbt caps the tag with an
            // NbtAccounter limit and fails past it.
            tag = NbtIo.readAnyTag(new ByteBufInputStream(this));
        } catch (IOException exception) {
            throw new DecoderException(exception);
        }
        if (tag == null || tag instanceof CompoundTag) {
            return (CompoundTag) tag;
        }
        throw new DecoderException("Not a compound tag: " + tag);
    }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) {
        writeLong(pos.asLong());
        return this;
    }

    public BlockPos readBlockPos() {
        return BlockPos.of(readLong());
    }

    /** The block, the face, where on the block (relative to its corner) and whether the ray started inside. */
    public void writeBlockHitResult(net.minecraft.world.phys.BlockHitResult result) {
        var pos = result.getBlockPos();
        writeBlockPos(pos);
        writeVarInt(result.getDirection().ordinal());
        var location = result.getLocation();
        writeFloat((float) (location.x - pos.getX()));
        writeFloat((float) (location.y - pos.getY()));
        writeFloat((float) (location.z - pos.getZ()));
        writeBoolean(result.isInside());
    }

    public net.minecraft.world.phys.BlockHitResult readBlockHitResult() {
        var pos = readBlockPos();
        var direction = net.minecraft.core.Direction.values()[readVarInt()];
        var location = new net.minecraft.world.phys.Vec3(pos.getX() + readFloat(), pos.getY() + readFloat(), pos.getZ() + readFloat());
        return new net.minecraft.world.phys.BlockHitResult(location, direction, pos, readBoolean());
    }

    public FriendlyByteBuf writeResourceLocation(ResourceLocation location) {
        return writeUtf(location.toString());
    }

    /** Reads an id written by writeResourceLocation; an invalid id throws DecoderException. */
    public ResourceLocation readResourceLocation() {
        String text = readUtf();
        try {
            return ResourceLocation.parse(text);
        } catch (IllegalArgumentException exception) {
            throw new DecoderException("Invalid resource location: " + text, exception);
        }
    }
}
