// Stand-in for Minecraft's StringRepresentable: a value with a serialized name, and the codec of an enum by those names.
package net.minecraft.util;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.function.Supplier;

public interface StringRepresentable {
    String getSerializedName();

    static <E extends Enum<E> & StringRepresentable> Codec<E> fromEnum(Supplier<E[]> values) {
        E[] constants = values.get();
        return Codec.STRING.flatXmap(name -> {
            for (E constant : constants) {
                if (constant.getSerializedName().equals(name)) return DataResult.success(constant);
            }
            return DataResult.<E>error(() -> "Unknown element name: " + name);
        }, constant -> DataResult.success(constant.getSerializedName()));
    }
}
