// Stand-in for Minecraft's DoubleTag: an NBT tag holding one double.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class DoubleTag extends NumericTag {
    private DoubleTag(double value) {
        super(value, "d");
    }

    /**
     * A new tag even for zero; Minecraft reuses one shared zero tag.
     */
    public static DoubleTag valueOf(double value) {
        return new DoubleTag(value);
    }

    @Override
    public byte getId() {
        return TAG_DOUBLE;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeDouble(getAsNumber().doubleValue());
    }
}
