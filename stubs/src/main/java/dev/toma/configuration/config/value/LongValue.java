// Stand-in for the "Configuration" library's LongValue.
package dev.toma.configuration.config.value;

import dev.toma.configuration.config.exception.ConfigValueMissingException;
import dev.toma.configuration.config.format.IConfigFormat;

public class LongValue extends ConfigValue<Long> {
    public LongValue(ValueData<Long> valueData) {
        super(valueData);
    }

    @Override
    protected void serialize(IConfigFormat format) {
        format.writeLong(getId(), get());
    }

    @Override
    protected void deserialize(IConfigFormat format) throws ConfigValueMissingException {
        // LongValue here takes any long, unlike the library's, which clamps to its range.
        setValue(format.readLong(getId()));
    }
}
