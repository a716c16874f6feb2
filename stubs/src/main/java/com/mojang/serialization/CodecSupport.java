// Stand-in helper for the Codec stand-in (no DataFixerUpper counterpart): builds simple codecs
// from format-erased encode/decode functions, and holds the map and primitive readers.
package com.mojang.serialization;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

final class CodecSupport {
    private CodecSupport() {
    }

    /** Encodes a value with ops whose format type is erased to Object. */
    @FunctionalInterface
    interface ErasedEncoder<A> {
        DataResult<Object> encode(DynamicOps<Object> ops, A value);
    }

    /** Decodes a value with ops whose format type is erased to Object. */
    @FunctionalInterface
    interface ErasedDecoder<A> {
        DataResult<A> decode(DynamicOps<Object> ops, Object input);
    }

    static <A> Codec<A> of(ErasedEncoder<A> encoder, ErasedDecoder<A> decoder) {
        return new Codec<>() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
                return (DataResult<T>) encoder.encode((DynamicOps<Object>) ops, input);
            }

            @Override
            @SuppressWarnings("unchecked")
            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                return decoder.decode((DynamicOps<Object>) ops, input);
            }
        };
    }

    static DataResult<Boolean> readBoolean(DynamicOps<Object> ops, Object input) {
        return ops.getBooleanValue(input);
    }

    static DataResult<String> readString(DynamicOps<Object> ops, Object input) {
        return ops.getStringValue(input);
    }

    static String sizeMessage(int size, int min, int max) {
        return "List size " + size + " outside of range [" + min + ":" + max + "]";
    }

    static <K, V> DataResult<Object> encodeMap(
            DynamicOps<Object> ops, Map<K, V> map, Codec<K> keyCodec, Codec<V> valueCodec) {
        Map<String, Object> entries = new LinkedHashMap<>();
        for (Map.Entry<K, V> entry : map.entrySet()) {
            DataResult<String> key = keyCodec.encodeStart(ops, entry.getKey()).flatMap(ops::getStringValue);
            if (key instanceof DataResult.Error<String> error) {
                return DataResult.error(() -> "Map key " + entry.getKey() + ": " + error.message());
            }
            DataResult<Object> value = valueCodec.encodeStart(ops, entry.getValue());
            if (value instanceof DataResult.Error<Object> error) {
                return DataResult.error(() -> "Map value for " + entry.getKey() + ": " + error.message());
            }
            entries.put(key.getOrThrow(), value.getOrThrow());
        }
        return DataResult.success(ops.createMap(entries));
    }

    static <K, V> DataResult<Map<K, V>> decodeMap(
            DynamicOps<Object> ops, Object input, Codec<K> keyCodec, Codec<V> valueCodec) {
        return ops.getMap(input).flatMap(entries -> {
            Map<K, V> result = new LinkedHashMap<>();
            for (Map.Entry<String, Object> entry : entries.entrySet()) {
                DataResult<K> key = keyCodec.parse(ops, ops.createString(entry.getKey()));
                if (key instanceof DataResult.Error<K> error) {
                    return DataResult.error(() -> "Map key " + entry.getKey() + ": " + error.message());
                }
                DataResult<V> value = valueCodec.parse(ops, entry.getValue());
                if (value instanceof DataResult.Error<V> error) {
                    return DataResult.error(() -> "Map value for " + entry.getKey() + ": " + error.message());
                }
                result.put(key.getOrThrow(), value.getOrThrow());
            }
            return DataResult.success(Collections.unmodifiableMap(result));
        });
    }
}
