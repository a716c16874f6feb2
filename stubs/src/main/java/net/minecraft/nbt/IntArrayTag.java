// Stand-in for Minecraft's IntArrayTag: an NBT tag holding an int array (stored as a copy). UUIDs
// are stored as one of these with four ints.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public final class IntArrayTag implements Tag {
    private final int[] values;

    public IntArrayTag(int[] values) {
        // Copied here and in getAsIntArray; Minecraft keeps and returns the caller's array itself,
        // so edits to it reach the tag.
        this.values = values.clone();
    }

    /** A copy of the stored ints. */
    public int[] getAsIntArray() {
        return values.clone();
    }

    @Override
    public byte getId() {
        return TAG_INT_ARRAY;
    }

    @Override
    public IntArrayTag copy() {
        return new IntArrayTag(values);
    }

    @Override
    public String getAsString() {
        return toString();
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeInt(values.length);
        for (int value : values) {
            output.writeInt(value);
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof IntArrayTag tag && Arrays.equals(tag.values, values);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("[I;");
        for (int index = 0; index < values.length; index++) {
            text.append(index == 0 ? "" : ",").append(values[index]);
        }
        return text.append(']').toString();
    }
}
