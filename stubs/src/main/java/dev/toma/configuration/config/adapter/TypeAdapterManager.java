// Stand-in for the "Configuration" library's TypeAdapterManager: the adapters by type matcher, the registered ones
// first, then the built-in ones for int, long, float, String, String[] and enums.
package dev.toma.configuration.config.adapter;

import dev.toma.configuration.config.value.ConfigValue;
import dev.toma.configuration.config.value.EnumValue;
import dev.toma.configuration.config.value.FloatValue;
import dev.toma.configuration.config.value.IntValue;
import dev.toma.configuration.config.value.LongValue;
import dev.toma.configuration.config.value.StringArrayValue;
import dev.toma.configuration.config.value.StringValue;
import dev.toma.configuration.config.value.ValueData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public final class TypeAdapterManager {
    private static final Map<TypeMatcher, TypeAdapter<?>> REGISTERED = new LinkedHashMap<>();
    private static final List<Map.Entry<TypeMatcher, TypeAdapter<?>>> BUILT_IN = new ArrayList<>();

    static {
        // Only int, long, float, String, String[] and enums get built-in adapters in this stub,
        // unlike the Configuration library, which also has built-in adapters such as boolean and
        // double, so such fields find no adapter here and ConfigHolder throws for them.
        builtIn("int", type -> type == int.class || type == Integer.class, IntValue::new,
                (value, buffer) -> buffer.writeVarInt(value), FriendlyByteBuf::readVarInt);
        builtIn("long", type -> type == long.class || type == Long.class, LongValue::new,
                (value, buffer) -> buffer.writeLong(value), FriendlyByteBuf::readLong);
        builtIn("float", type -> type == float.class || type == Float.class, FloatValue::new,
                (value, buffer) -> buffer.writeFloat(value), FriendlyByteBuf::readFloat);
        builtIn("string", type -> type == String.class, StringValue::new,
                (value, buffer) -> buffer.writeUtf(value), FriendlyByteBuf::readUtf);
        builtIn("string_array", type -> type == String[].class, StringArrayValue::new, (value, buffer) -> {
            buffer.writeVarInt(value.length);
            for (String element : value) buffer.writeUtf(element);
        }, buffer -> {
            String[] value = new String[buffer.readVarInt()];
            for (int index = 0; index < value.length; index++) value[index] = buffer.readUtf();
            return value;
        });
        BUILT_IN.add(Map.entry(new TypeMatcher.NamedMatcherImpl(ResourceLocation.fromNamespaceAndPath("configuration", "enum"), Class::isEnum),
                new TypeAdapter<Enum<?>>() {
                    @Override
                    @SuppressWarnings({"unchecked", "rawtypes"})
                    public ConfigValue<Enum<?>> serialize(TypeAttributes<Enum<?>> attributes, Object instance, TypeSerializer serializer) {
                        return (ConfigValue) new EnumValue(ValueData.of((TypeAttributes) attributes));
                    }

                    @Override
                    public void encodeToBuffer(ConfigValue<Enum<?>> value, FriendlyByteBuf buffer) {
                        buffer.writeUtf(value.get().name());
                    }

                    @Override
                    @SuppressWarnings({"unchecked", "rawtypes"})
                    public Enum<?> decodeFromBuffer(ConfigValue<Enum<?>> value, FriendlyByteBuf buffer) {
                        return Enum.valueOf((Class) value.get().getDeclaringClass(), buffer.readUtf());
                    }
                }));
    }

    private TypeAdapterManager() {
    }

    private static <T> void builtIn(String name, java.util.function.Predicate<Class<?>> test, Function<ValueData<T>, ConfigValue<T>> factory,
                                    BiConsumer<T, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, T> decoder) {
        BUILT_IN.add(Map.entry(new TypeMatcher.NamedMatcherImpl(ResourceLocation.fromNamespaceAndPath("configuration", name), test),
                new TypeAdapter<T>() {
                    @Override
                    public ConfigValue<T> serialize(TypeAttributes<T> attributes, Object instance, TypeSerializer serializer) {
                        return factory.apply(ValueData.of(attributes));
                    }

                    @Override
                    public void encodeToBuffer(ConfigValue<T> value, FriendlyByteBuf buffer) {
                        encoder.accept(value.get(), buffer);
                    }

                    @Override
                    public T decodeFromBuffer(ConfigValue<T> value, FriendlyByteBuf buffer) {
                        return decoder.apply(buffer);
                    }
                }));
    }

    /** A later registration under the same matcher id replaces the earlier one. */
    public static void registerTypeAdapter(TypeMatcher matcher, TypeAdapter<?> adapter) {
        REGISTERED.keySet().removeIf(existing -> existing.getIdentifier().equals(matcher.getIdentifier()));
        REGISTERED.put(matcher, adapter);
    }

    /** The adapter serving the type, or none, with the identity mapper. */
    @SuppressWarnings("unchecked")
    public static <V> TypeAttributes<V> forType(Class<V> type) {
        for (Map.Entry<TypeMatcher, TypeAdapter<?>> entry : REGISTERED.entrySet()) {
            if (entry.getKey().test(type)) return new TypeAttributes<>((TypeAdapter<V>) entry.getValue(), TypeMapper.identity());
        }
        for (Map.Entry<TypeMatcher, TypeAdapter<?>> entry : BUILT_IN) {
            if (entry.getKey().test(type)) return new TypeAttributes<>((TypeAdapter<V>) entry.getValue(), TypeMapper.identity());
        }
        return new TypeAttributes<>(null, TypeMapper.identity());
    }
}
