// Stand-in for the "Configuration" library's StringArrayValue.
package dev.toma.configuration.config.value;

import dev.toma.configuration.config.exception.ConfigValueMissingException;
import dev.toma.configuration.config.format.IConfigFormat;

public class StringArrayValue extends ConfigValue<String[]> {
    public StringArrayValue(ValueData<String[]> valueData) {
        super(valueData);
    }

    @Override
    protected void serialize(IConfigFormat format) {
        format.writeStringArray(getId(), get());
    }

    @Override
    protected void deserialize(IConfigFormat format) throws ConfigValueMissingException {
        setValue(format.readStringArray(getId()));
    }
}
