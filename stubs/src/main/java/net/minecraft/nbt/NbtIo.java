// Stand-in for Minecraft's NbtIo: writes and reads one unnamed tag (type id, then payload) in NBT
// binary form. Used by FriendlyByteBuf.writeNbt/readNbt.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.jspecify.annotations.Nullable;

public final class NbtIo {
    private static final int MAX_DEPTH = 512;

    private NbtIo() {
    }

    /** Writes the tag's type id and payload; null is written as a lone TAG_END. */
    public static void writeAnyTag(@Nullable Tag tag, DataOutput output) throws IOException {
        if (tag == null) {
            output.writeByte(Tag.TAG_END);
            return;
        }
        output.writeByte(tag.getId());
        tag.write(output);
    }

    /** Reads what writeAnyTag wrote; a lone TAG_END reads as null. */
    public static @Nullable Tag readAnyTag(DataInput input) throws IOException {
        byte type = input.readByte();
        // Minecraft returns EndTag.INSTANCE here rather than null.
        return type == Tag.TAG_END ? null : readPayload(type, input, 0);
    }

    private static Tag readPayload(byte type, DataInput input, int depth) throws IOException {
        if (depth > MAX_DEPTH) {
            throw new IOException("NBT tag nested deeper than " + MAX_DEPTH);
        }
        switch (type) {
            case Tag.TAG_BYTE:
                return ByteTag.valueOf(input.readByte());
            case Tag.TAG_INT:
                return IntTag.valueOf(input.readInt());
            case Tag.TAG_LONG:
                return LongTag.valueOf(input.readLong());
            case Tag.TAG_FLOAT:
                return FloatTag.valueOf(input.readFloat());
            case Tag.TAG_DOUBLE:
                return DoubleTag.valueOf(input.readDouble());
            case Tag.TAG_STRING:
                return StringTag.valueOf(input.readUTF());
            case Tag.TAG_BYTE_ARRAY: {
                byte[] values = new byte[checkedLength(input.readInt())];
                input.readFully(values);
                return new ByteArrayTag(values);
            }
            case Tag.TAG_INT_ARRAY: {
                int[] values = new int[checkedLength(input.readInt())];
                for (int index = 0; index < values.length; index++) {
                    values[index] = input.readInt();
                }
                return new IntArrayTag(values);
            }
            case Tag.TAG_LIST: {
                byte elementType = input.readByte();
                int size = checkedLength(input.readInt());
                ListTag list = new ListTag();
                for (int index = 0; index < size; index++) {
                    list.add(readPayload(elementType, input, depth + 1));
                }
                return list;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag compound = new CompoundTag();
                for (byte entryType = input.readByte(); entryType != Tag.TAG_END; entryType = input.readByte()) {
                    String key = input.readUTF();
                    compound.put(key, readPayload(entryType, input, depth + 1));
                }
                return compound;
            }
            // Short and long-array tags, which Minecraft reads, fail here in this stub.
            default:
                throw new IOException("Unknown NBT tag type " + type);
        }
    }

    private static int checkedLength(int length) throws IOException {
        // A fixed cap of 2^24 entries per array or list; Minecraft instead counts the bytes read
        // against an NbtAccounter quota.
        if (length < 0 || length > 1 << 24) {
            throw new IOException("Invalid NBT length " + length);
        }
        return length;
    }
}
