// Stand-in for the "Configuration" library's AbstractArrayValue: an array value whose elements are values of their own.
package dev.toma.configuration.config.value;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractArrayValue<T> extends ConfigValue<T[]> implements IHierarchical {
    protected AbstractArrayValue(ValueData<T[]> valueData) {
        super(valueData);
    }

    public abstract ConfigValue<T> createElementValue(ValueData<T> valueData);

    public abstract T createElementInstance();

    @Override
    public List<String> getChildrenKeys() {
        List<String> keys = new ArrayList<>();
        for (int index = 0; index < get().length; index++) {
            keys.add(Integer.toString(index));
        }
        return keys;
    }
}
