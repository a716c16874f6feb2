// Stand-in for Minecraft's NBT Tag: one value of the named binary tag format, identified by its
// numeric type id. Written from this project's callers.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    /**
     * Minecraft's Tag also defines TAG_SHORT and TAG_LONG_ARRAY, which this stub leaves out.
     */
    byte TAG_END = 0;
    byte TAG_BYTE = 1;
    byte TAG_INT = 3;
    byte TAG_LONG = 4;
    byte TAG_FLOAT = 5;
    byte TAG_DOUBLE = 6;
    byte TAG_BYTE_ARRAY = 7;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;
    byte TAG_INT_ARRAY = 11;

    /** The numeric type id, one of the TAG_ constants. */
    byte getId();

    /** A deep copy; changing it never changes this tag. */
    Tag copy();

    /** The raw text of a string tag, or a readable text form of any other tag. */
    String getAsString();

    /** Writes this tag's payload (without its type id) in NBT binary form. */
    void write(DataOutput output) throws IOException;
}
