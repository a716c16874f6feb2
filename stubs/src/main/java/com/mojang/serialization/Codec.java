// Stand-in for Mojang DataFixerUpper's Codec: a two-way conversion between a Java value and any
// data format a DynamicOps describes (JSON, NBT). Written from this project's callers.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

/**
 * Only encodeStart and parse are offered here, while DataFixerUpper's Codec also has decode and
 * encode methods that work with Pair results and a prefix value.
 */
public interface Codec<A> {
    Codec<Boolean> BOOL = CodecSupport.of(
            (ops, value) -> DataResult.success(ops.createBoolean(value)),
            CodecSupport::readBoolean);

    Codec<Integer> INT = CodecSupport.of(
            (ops, value) -> DataResult.success(ops.createInt(value)),
            (ops, input) -> ops.getNumberValue(input).map(Number::intValue));

    Codec<Long> LONG = CodecSupport.of(
            (ops, value) -> DataResult.success(ops.createLong(value)),
            (ops, input) -> ops.getNumberValue(input).map(Number::longValue));

    Codec<Float> FLOAT = CodecSupport.of(
            (ops, value) -> DataResult.success(ops.createFloat(value)),
            (ops, input) -> ops.getNumberValue(input).map(Number::floatValue));

    Codec<Double> DOUBLE = CodecSupport.of(
            (ops, value) -> DataResult.success(ops.createDouble(value)),
            (ops, input) -> ops.getNumberValue(input).map(Number::doubleValue));

    Codec<String> STRING = CodecSupport.of(
            (ops, value) -> DataResult.success(ops.createString(value)),
            CodecSupport::readString);

    /** Encodes a value into the format described by ops. */
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);

    /** Decodes a value from the format described by ops. */
    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    static Codec<Integer> intRange(int min, int max) {
        return INT.validate(value -> value >= min && value <= max
                ? DataResult.success(value)
                : DataResult.error(() -> "Value " + value + " outside of range [" + min + ":" + max + "]"));
    }

    static Codec<Float> floatRange(float min, float max) {
        return FLOAT.validate(value -> value >= min && value <= max
                ? DataResult.success(value)
                : DataResult.error(() -> "Value " + value + " outside of range [" + min + ":" + max + "]"));
    }

    static Codec<Double> doubleRange(double min, double max) {
        return DOUBLE.validate(value -> value >= min && value <= max
                ? DataResult.success(value)
                : DataResult.error(() -> "Value " + value + " outside of range [" + min + ":" + max + "]"));
    }

    /** A map whose keys encode to strings; decoding yields an unmodifiable, insertion-ordered map. */
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return CodecSupport.of(
                (ops, map) -> CodecSupport.encodeMap(ops, map, keyCodec, valueCodec),
                (ops, input) -> CodecSupport.decodeMap(ops, input, keyCodec, valueCodec));
    }

    default Codec<List<A>> listOf() {
        return listOf(0, Integer.MAX_VALUE);
    }

    /** A list whose size must lie within [minSize, maxSize] both when encoding and decoding. */
    default Codec<List<A>> listOf(int minSize, int maxSize) {
        Codec<A> element = this;
        return CodecSupport.of(
                (ops, list) -> {
                    if (list.size() < minSize || list.size() > maxSize) {
                        return DataResult.error(() -> CodecSupport.sizeMessage(list.size(), minSize, maxSize));
                    }
                    List<Object> encoded = new ArrayList<>(list.size());
                    for (A value : list) {
                        DataResult<Object> result = element.encodeStart(ops, value);
                        if (result instanceof DataResult.Error<Object> error) {
                            return DataResult.error(error.messageSupplier());
                        }
                        encoded.add(result.getOrThrow());
                    }
                    return DataResult.success(ops.createList(encoded));
                },
                (ops, input) -> ops.getList(input).flatMap(values -> {
                    if (values.size() < minSize || values.size() > maxSize) {
                        return DataResult.error(() -> CodecSupport.sizeMessage(values.size(), minSize, maxSize));
                    }
                    List<A> decoded = new ArrayList<>(values.size());
                    for (Object value : values) {
                        DataResult<A> result = element.parse(ops, value);
                        if (result instanceof DataResult.Error<A> error) {
                            return DataResult.error(error.messageSupplier());
                        }
                        decoded.add(result.getOrThrow());
                    }
                    return DataResult.success(Collections.unmodifiableList(decoded));
                }));
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(value -> DataResult.success(to.apply(value)), value -> DataResult.success(from.apply(value)));
    }

    /** A codec that refers to itself (through the codec handed to wrapped), built on first use. */
    static <A> Codec<A> recursive(String name, Function<Codec<A>, Codec<A>> wrapped) {
        return new Codec<>() {
            private Codec<A> resolved;

            private Codec<A> resolved() {
                if (resolved == null) {
                    resolved = wrapped.apply(this);
                }
                return resolved;
            }

            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
                return resolved().encodeStart(ops, input);
            }

            @Override
            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                return resolved().parse(ops, input);
            }

            @Override
            public String toString() {
                return name;
            }
        };
    }

    default <S> Codec<S> flatXmap(
            Function<? super A, ? extends DataResult<? extends S>> to,
            Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> base = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, S input) {
                return from.apply(input).<A>map(value -> value).flatMap(value -> base.encodeStart(ops, value));
            }

            @Override
            public <T> DataResult<S> parse(DynamicOps<T> ops, T input) {
                return base.parse(ops, input).flatMap(value -> to.apply(value).map(result -> (S) result));
            }
        };
    }

    /** Runs the checker after decoding and before encoding; an error result rejects the value. */
    default Codec<A> validate(Function<A, DataResult<A>> checker) {
        return flatXmap(checker, checker);
    }

    /** A required field of a map. */
    default MapCodec<A> fieldOf(String name) {
        Codec<A> codec = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                if (value == null) {
                    return DataResult.error(() -> "No key " + name + " in " + input.keySet());
                }
                return codec.parse(ops, value);
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> output) {
                return codec.encodeStart(ops, input).map(value -> {
                    output.put(name, value);
                    return output;
                });
            }
        };
    }

    /** A field that may be absent; a present but invalid value is still an error. */
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<A> codec = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                if (value == null) {
                    return DataResult.success(Optional.empty());
                }
                return codec.parse(ops, value).map(Optional::of);
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(Optional<A> input, DynamicOps<T> ops, Map<String, T> output) {
                if (input.isEmpty()) {
                    return DataResult.success(output);
                }
                return codec.encodeStart(ops, input.get()).map(value -> {
                    output.put(name, value);
                    return output;
                });
            }
        };
    }

    /** A field that reads as defaultValue when absent, and is left out when equal to it. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optionalFieldOf(name).xmap(
                value -> value.orElse(defaultValue),
                value -> Objects.equals(value, defaultValue) ? Optional.empty() : Optional.of(value));
    }

    /**
     * A codec for a family of types: the map carries a typeKey field, encoded by this codec, that
     * selects the MapCodec for the rest of the fields.
     */
    default <E> Codec<E> dispatch(
            String typeKey,
            Function<? super E, ? extends A> type,
            Function<? super A, ? extends MapCodec<? extends E>> codec) {
        return dispatchMap(typeKey, type, codec).codec();
    }

    /** The fields of dispatch, for use inside another map (a record's fields). */
    default <E> MapCodec<E> dispatchMap(
            String typeKey,
            Function<? super E, ? extends A> type,
            Function<? super A, ? extends MapCodec<? extends E>> codec) {
        Codec<A> keyCodec = this;
        return new MapCodec<E>() {
            @Override
            public <T> DataResult<E> decode(DynamicOps<T> ops, Map<String, T> input) {
                T key = input.get(typeKey);
                if (key == null) {
                    return DataResult.error(() -> "No key " + typeKey + " in " + input.keySet());
                }
                // The type key is taken out before the remaining fields reach the chosen MapCodec,
                // whereas DataFixerUpper hands that codec the whole map, type key included.
                Map<String, T> rest = new LinkedHashMap<>(input);
                rest.remove(typeKey);
                return keyCodec.parse(ops, key).flatMap(kind -> codec.apply(kind).decode(ops, rest).map(value -> (E) value));
            }

            @Override
            @SuppressWarnings("unchecked")
            public <T> DataResult<Map<String, T>> encode(E input, DynamicOps<T> ops, Map<String, T> output) {
                A kind = type.apply(input);
                MapCodec<E> valueCodec = (MapCodec<E>) codec.apply(kind);
                return keyCodec.encodeStart(ops, kind).flatMap(key -> {
                    output.put(typeKey, key);
                    return valueCodec.encode(input, ops, output);
                });
            }
        };
    }
}
