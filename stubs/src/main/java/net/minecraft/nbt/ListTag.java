// Stand-in for Minecraft's ListTag: an NBT list whose elements all share one tag type. Adding an
// element of another type throws UnsupportedOperationException.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public final class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> values = new ArrayList<>();

    public ListTag() {
    }

    /** The type id shared by the elements, or TAG_END while the list is empty. */
    public byte getElementType() {
        return values.isEmpty() ? TAG_END : values.get(0).getId();
    }

    public CompoundTag getCompound(int index) {
        return index >= 0 && index < values.size() && values.get(index) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    public double getDouble(int index) {
        return index >= 0 && index < values.size() && values.get(index) instanceof DoubleTag tag ? tag.getAsDouble() : 0.0;
    }

    @Override
    public Tag get(int index) {
        return values.get(index);
    }

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public Tag set(int index, Tag tag) {
        // Only lists of two or more are checked, so the sole element of a one-element list can be
        // replaced by another type; Minecraft rejects that too.
        if (values.size() > 1 && tag.getId() != getElementType()) {
            throw mismatch(tag);
        }
        return values.set(index, tag);
    }

    @Override
    public void add(int index, Tag tag) {
        // Minecraft also refuses an end tag (id 0) here; this stub adds it.
        if (!values.isEmpty() && tag.getId() != getElementType()) {
            throw mismatch(tag);
        }
        values.add(index, tag);
    }

    @Override
    public Tag remove(int index) {
        return values.remove(index);
    }

    private UnsupportedOperationException mismatch(Tag tag) {
        return new UnsupportedOperationException(
                "Trying to add tag of type " + tag.getId() + " to list of " + getElementType());
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        values.forEach(value -> copy.values.add(value.copy()));
        return copy;
    }

    @Override
    public String getAsString() {
        return toString();
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeByte(getElementType());
        output.writeInt(values.size());
        for (Tag value : values) {
            value.write(output);
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ListTag tag && tag.values.equals(values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("[");
        for (int index = 0; index < values.size(); index++) {
            text.append(index == 0 ? "" : ",").append(values.get(index));
        }
        return text.append(']').toString();
    }
}
