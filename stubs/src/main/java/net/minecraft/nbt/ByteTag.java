// Stand-in for Minecraft's ByteTag: an NBT tag holding one byte.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class ByteTag extends NumericTag {
    private ByteTag(byte value) {
        super(value, "b");
    }

    /**
     * A new tag on each call; Minecraft reuses one cached tag per byte value.
     */
    public static ByteTag valueOf(byte value) {
        return new ByteTag(value);
    }

    @Override
    public byte getId() {
        return TAG_BYTE;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeByte(getAsNumber().byteValue());
    }
}
