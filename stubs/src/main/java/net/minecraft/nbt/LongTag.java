// Stand-in for Minecraft's LongTag: an NBT tag holding one long.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class LongTag extends NumericTag {
    private LongTag(long value) {
        super(value, "L");
    }

    public static LongTag valueOf(long value) {
        // Always builds a new tag here, whereas Minecraft hands out cached tags for small values.
        return new LongTag(value);
    }

    @Override
    public byte getId() {
        return TAG_LONG;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeLong(getAsNumber().longValue());
    }
}
