// Stand-in for Minecraft's NumericTag: the common base of the number tags, converting between
// number types on read.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    private final Number value;
    /** The SNBT suffix of the number type, as in "1b" or "2L". */
    private final String suffix;

    NumericTag(Number value, String suffix) {
        this.value = value;
        this.suffix = suffix;
    }

    public Number getAsNumber() {
        return value;
    }

    /** Number tags are immutable, so a copy is the tag itself. */
    @Override
    public NumericTag copy() {
        return this;
    }

    public int getAsInt() {
        // Double and float tags are truncated toward zero here (-1.5 gives -1), whereas Minecraft
        // floors them (-1.5 gives -2).
        return getAsNumber().intValue();
    }

    public long getAsLong() {
        return getAsNumber().longValue();
    }

    public byte getAsByte() {
        return getAsNumber().byteValue();
    }

    public double getAsDouble() {
        return getAsNumber().doubleValue();
    }

    @Override
    public String getAsString() {
        return toString();
    }

    @Override
    public String toString() {
        return value + suffix;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NumericTag tag && tag.getId() == getId() && tag.getAsNumber().equals(getAsNumber());
    }

    @Override
    public int hashCode() {
        return getAsNumber().hashCode();
    }
}
