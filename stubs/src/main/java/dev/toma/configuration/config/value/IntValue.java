// Stand-in for the "Configuration" library's IntValue.
package dev.toma.configuration.config.value;

import dev.toma.configuration.config.exception.ConfigValueMissingException;
import dev.toma.configuration.config.format.IConfigFormat;

public class IntValue extends ConfigValue<Integer> {
    public IntValue(ValueData<Integer> valueData) {
        super(valueData);
    }

    @Override
    protected void serialize(IConfigFormat format) {
        format.writeInt(getId(), get());
    }

    @Override
    protected void deserialize(IConfigFormat format) throws ConfigValueMissingException {
        // IntValue here takes any int, unlike the library's, which clamps to its range.
        setValue(format.readInt(getId()));
    }
}
