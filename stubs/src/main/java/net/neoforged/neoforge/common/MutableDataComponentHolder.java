// Stand-in for NeoForge's MutableDataComponentHolder (with IDataComponentHolderExtension's Supplier overloads): something
// (an item stack) whose data components can be read and set, by type or by a registered holder of the type.
package net.neoforged.neoforge.common;

import java.util.function.Supplier;

import net.minecraft.core.component.DataComponentType;

import org.jspecify.annotations.Nullable;

public interface MutableDataComponentHolder {
    <T> @Nullable T get(DataComponentType<? extends T> type);

    <T> T getOrDefault(DataComponentType<? extends T> type, T fallback);

    boolean has(DataComponentType<?> type);

    <T> @Nullable T set(DataComponentType<? super T> type, @Nullable T value);

    <T> @Nullable T remove(DataComponentType<? extends T> type);

    default <T> @Nullable T get(Supplier<? extends DataComponentType<? extends T>> type) {
        return get(type.get());
    }

    default <T> T getOrDefault(Supplier<? extends DataComponentType<? extends T>> type, T fallback) {
        return getOrDefault(type.get(), fallback);
    }

    default boolean has(Supplier<? extends DataComponentType<?>> type) {
        return has(type.get());
    }

    default <T> @Nullable T set(Supplier<? extends DataComponentType<? super T>> type, @Nullable T value) {
        return set(type.get(), value);
    }

    default <T> @Nullable T remove(Supplier<? extends DataComponentType<? extends T>> type) {
        return remove(type.get());
    }
}
