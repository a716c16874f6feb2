// Stand-in for LDLib2's SyncValue: a named value one side provides and sends when it changes, and the other side
// accepts and hands to its listeners.
package com.lowdragmc.lowdraglib2.gui.sync;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

public class SyncValue<T> {
    private final String name;
    private final Class<T> type;
    private final List<Consumer<T>> listeners = new ArrayList<>();
    private T value;
    private @Nullable Supplier<T> valueProvider;
    private boolean toSync = true;
    private boolean acceptSync = true;

    public SyncValue(String name, Class<T> type, T initialValue) {
        this.name = name;
        this.type = type;
        this.value = initialValue;
    }

    public String getName() {
        return name;
    }

    public T getValue() {
        return value;
    }

    public void setToSync(boolean toSync) {
        this.toSync = toSync;
    }

    public boolean isToSync() {
        return toSync;
    }

    public void setAcceptSync(boolean acceptSync) {
        this.acceptSync = acceptSync;
    }

    public void setValueProvider(Supplier<T> valueProvider) {
        this.valueProvider = valueProvider;
    }

    public void addListener(Consumer<T> listener) {
        listeners.add(listener);
    }

    /** Reads the provider; answers whether the value changed and must be sent. */
    public boolean poll() {
        if (valueProvider == null) {
            return false;
        }
        T next = valueProvider.get();
        if (same(next, value)) {
            return false;
        }
        value = next;
        return true;
    }

    /** A value from the other side, ignored unless this side accepts syncs. */
    public void receive(Object received) {
        if (acceptSync) {
            value = type.cast(received instanceof ItemStack stack ? stack.copy() : received);
            listeners.forEach(listener -> listener.accept(value));
        }
    }

    private static boolean same(Object first, Object second) {
        return first instanceof ItemStack a && second instanceof ItemStack b ? ItemStack.matches(a, b) : Objects.equals(first, second);
    }
}
