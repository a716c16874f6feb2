// Stand-in for the "Configuration" library's adapter lookup result: the adapter and mapper found for a type.
package dev.toma.configuration.config.adapter;

import org.jspecify.annotations.Nullable;

public record TypeAttributes<V>(@Nullable TypeAdapter<V> adapter, TypeMapper<V, ?> mapper) {
}
