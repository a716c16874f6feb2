// Stand-in for the "Configuration" library's ConfigValue: one value of a config, its current and saved state, written
// back to its owner through its context and to a file through a format.
package dev.toma.configuration.config.value;

import dev.toma.configuration.config.adapter.TypeAdapter;
import dev.toma.configuration.config.exception.ConfigValueMissingException;
import dev.toma.configuration.config.format.IConfigFormat;

import org.jspecify.annotations.Nullable;

public abstract class ConfigValue<T> implements IConfigValueReadable<T> {
    private final ValueData<T> valueData;
    private T value;
    private T savedValue;
    private @Nullable IHierarchical parent;

    protected ConfigValue(ValueData<T> valueData) {
        this.valueData = valueData;
        this.value = valueData.getDefaultValue();
        this.savedValue = value;
    }

    @Override
    public String getId() {
        return valueData.getId();
    }

    @Override
    public T get() {
        return value;
    }

    @Override
    public T get(Mode mode) {
        return mode == Mode.SAVED ? savedValue : value;
    }

    public T getActiveValue() {
        return value;
    }

    /** Validates the value, keeps it and writes it to its owner. */
    public void setValue(T value) {
        this.value = validateValue(value);
        valueData.getContext().setFieldValue(this.value);
    }

    /** Keeps the value as it is, without validation, and writes it to its owner. */
    public void forceSetValue(T value) {
        this.value = value;
        valueData.getContext().setFieldValue(value);
    }

    protected T validateValue(T value) {
        return value;
    }

    public void revertChanges() {
        setValue(savedValue);
    }

    public void revertChangesToDefault() {
        setValue(valueData.getDefaultValue());
    }

    /** The current value becomes the saved one. */
    public void markSaved() {
        savedValue = value;
    }

    public ValueData<T> getValueData() {
        return valueData;
    }

    public Class<?> getValueType() {
        return valueData.getDefaultValue().getClass();
    }

    public TypeAdapter.AdapterContext getSerializationContext() {
        return valueData.getContext();
    }

    public TypeAdapter<?> getAdapter() {
        return valueData.getContext().getAdapter();
    }

    public void setParent(@Nullable IHierarchical parent) {
        this.parent = parent;
    }

    public final void serializeValue(IConfigFormat format) {
        serialize(format);
    }

    public final void deserializeValue(IConfigFormat format) throws ConfigValueMissingException {
        deserialize(format);
        markSaved();
    }

    protected abstract void serialize(IConfigFormat format);

    protected abstract void deserialize(IConfigFormat format) throws ConfigValueMissingException;
}
