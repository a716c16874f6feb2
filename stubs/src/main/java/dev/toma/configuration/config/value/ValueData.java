// Stand-in for the "Configuration" library's ValueData: a value's attributes, its default included.
package dev.toma.configuration.config.value;

import dev.toma.configuration.config.adapter.TypeAdapter;

public final class ValueData<T> {
    private final TypeAdapter.TypeAttributes<T> attributes;

    private ValueData(TypeAdapter.TypeAttributes<T> attributes) {
        this.attributes = attributes;
    }

    public static <T> ValueData<T> of(TypeAdapter.TypeAttributes<T> attributes) {
        return new ValueData<>(attributes);
    }

    public TypeAdapter.TypeAttributes<T> getAttributes() {
        return attributes;
    }

    public String getId() {
        return attributes.id();
    }

    public T getDefaultValue() {
        return attributes.value();
    }

    public TypeAdapter.AdapterContext getContext() {
        return attributes.context();
    }
}
