// Stand-in for Minecraft's ByteArrayTag: an NBT tag holding a byte array (stored as a copy).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public final class ByteArrayTag implements Tag {
    private final byte[] values;

    public ByteArrayTag(byte[] values) {
        // Copied here and in getAsByteArray; Minecraft keeps and returns the caller's array
        // itself, so edits to it reach the tag.
        this.values = values.clone();
    }

    /** A copy of the stored bytes. */
    public byte[] getAsByteArray() {
        return values.clone();
    }

    @Override
    public byte getId() {
        return TAG_BYTE_ARRAY;
    }

    @Override
    public ByteArrayTag copy() {
        return new ByteArrayTag(values);
    }

    @Override
    public String getAsString() {
        return toString();
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeInt(values.length);
        output.write(values);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ByteArrayTag tag && Arrays.equals(tag.values, values);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("[B;");
        for (int index = 0; index < values.length; index++) {
            text.append(index == 0 ? "" : ",").append(values[index]).append('B');
        }
        return text.append(']').toString();
    }
}
