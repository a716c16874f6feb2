// Stand-in for Minecraft's FloatTag: an NBT tag holding one float.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class FloatTag extends NumericTag {
    private FloatTag(float value) {
        super(value, "f");
    }

    /**
     * A new tag even for zero; Minecraft reuses one shared zero tag.
     */
    public static FloatTag valueOf(float value) {
        return new FloatTag(value);
    }

    @Override
    public byte getId() {
        return TAG_FLOAT;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeFloat(getAsNumber().floatValue());
    }
}
