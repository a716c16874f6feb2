// Stand-in for Minecraft's NbtOps: DynamicOps over NBT tags, so codecs can read and write
// CompoundTag data. Booleans are byte tags, maps are compounds, lists are ListTags.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {
    }

    @Override
    public Tag createBoolean(boolean value) {
        return ByteTag.valueOf(value ? (byte) 1 : (byte) 0);
    }

    @Override
    public Tag createInt(int value) {
        return IntTag.valueOf(value);
    }

    @Override
    public Tag createLong(long value) {
        return LongTag.valueOf(value);
    }

    @Override
    public Tag createFloat(float value) {
        return FloatTag.valueOf(value);
    }

    @Override
    public Tag createDouble(double value) {
        return DoubleTag.valueOf(value);
    }

    @Override
    public Tag createString(String value) {
        return StringTag.valueOf(value);
    }

    @Override
    public Tag createList(List<Tag> values) {
        // Always a ListTag here; Minecraft makes a byte, int or long array tag when every element
        // is of that kind.
        ListTag list = new ListTag();
        list.addAll(values);
        return list;
    }

    @Override
    public Tag createMap(Map<String, Tag> entries) {
        CompoundTag compound = new CompoundTag();
        entries.forEach(compound::put);
        return compound;
    }

    @Override
    public DataResult<Boolean> getBooleanValue(Tag input) {
        return input instanceof NumericTag numeric
                ? DataResult.success(numeric.getAsByte() != 0)
                : DataResult.error(() -> "Not a boolean: " + input);
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag numeric
                ? DataResult.success(numeric.getAsNumber())
                : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag string
                ? DataResult.success(string.getAsString())
                : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<List<Tag>> getList(Tag input) {
        if (input instanceof ListTag list) {
            return DataResult.success(new ArrayList<>(list));
        }
        if (input instanceof IntArrayTag array) {
            List<Tag> values = new ArrayList<>();
            for (int value : array.getAsIntArray()) {
                values.add(IntTag.valueOf(value));
            }
            return DataResult.success(values);
        }
        if (input instanceof ByteArrayTag array) {
            List<Tag> values = new ArrayList<>();
            for (byte value : array.getAsByteArray()) {
                values.add(ByteTag.valueOf(value));
            }
            return DataResult.success(values);
        }
        // A LongArrayTag ends here as an error, unlike Minecraft, whose NbtOps reads it as a list
        // of long tags.
        return DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public DataResult<Map<String, Tag>> getMap(Tag input) {
        if (input instanceof CompoundTag compound) {
            Map<String, Tag> entries = new LinkedHashMap<>();
            for (String key : compound.getAllKeys()) {
                entries.put(key, compound.get(key));
            }
            return DataResult.success(entries);
        }
        return DataResult.error(() -> "Not a map: " + input);
    }

    @Override
    public String toString() {
        return "NBT";
    }
}
