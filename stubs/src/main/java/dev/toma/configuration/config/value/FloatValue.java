// Stand-in for the "Configuration" library's FloatValue.
package dev.toma.configuration.config.value;

import dev.toma.configuration.config.exception.ConfigValueMissingException;
import dev.toma.configuration.config.format.IConfigFormat;

public class FloatValue extends ConfigValue<Float> {
    public FloatValue(ValueData<Float> valueData) {
        super(valueData);
    }

    @Override
    protected void serialize(IConfigFormat format) {
        format.writeFloat(getId(), get());
    }

    @Override
    protected void deserialize(IConfigFormat format) throws ConfigValueMissingException {
        setValue(format.readFloat(getId()));
    }
}
