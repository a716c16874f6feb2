// Stand-in for FML's EnumProxy: the parameters of an enum value a mod adds, and the value once it exists. FML adds
// the value to the enum class when it loads; the stand-in makes it on first read, as an instance of the enum with its
// instance fields set from the parameters in declaration order (its name is null and its ordinal 0).
package net.neoforged.fml.common.asm.enumextension;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

import sun.misc.Unsafe;

public final class EnumProxy<T extends Enum<T> & IExtensibleEnum> {
    private final Class<T> enumClass;
    private final List<Object> parameters;
    private T value;

    public EnumProxy(Class<T> enumClass, Object... parameters) {
        this.enumClass = enumClass;
        this.parameters = List.of(parameters);
    }

    public synchronized T getValue() {
        if (value == null) value = create();
        return value;
    }

    private T create() {
        try {
            Field unsafeField = Unsafe.class.getDeclaredField("theUnsafe");
            unsafeField.setAccessible(true);
            // allocateInstance runs no constructor, so any work the enum's constructor does beyond
            // setting fields never happens here; in FML the added value is built through the
            // enum's own constructor.
            T created = enumClass.cast(((Unsafe) unsafeField.get(null)).allocateInstance(enumClass));
            int next = 0;
            for (Field field : enumClass.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || next == parameters.size()) continue;
                field.setAccessible(true);
                field.set(created, parameters.get(next++));
            }
            return created;
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Cannot extend " + enumClass.getName(), exception);
        }
    }
}
