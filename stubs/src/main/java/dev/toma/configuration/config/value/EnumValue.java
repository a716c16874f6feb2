// Stand-in for the "Configuration" library's EnumValue: saved by constant name.
package dev.toma.configuration.config.value;

import dev.toma.configuration.config.exception.ConfigValueMissingException;
import dev.toma.configuration.config.format.IConfigFormat;

public class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
    public EnumValue(ValueData<E> valueData) {
        super(valueData);
    }

    @Override
    protected void serialize(IConfigFormat format) {
        format.writeEnum(getId(), get());
    }

    @Override
    protected void deserialize(IConfigFormat format) throws ConfigValueMissingException {
        // FloatValue here takes any float, unlike the library's, which clamps to its range.
        setValue(format.readEnum(getId(), get().getDeclaringClass()));
    }
}
