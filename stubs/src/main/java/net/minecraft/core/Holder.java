// Stand-in for Minecraft's Holder: a reference to a registered value; a Reference also knows the tags bound to it.
package net.minecraft.core;

import java.util.Collection;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;

import net.minecraft.tags.TagKey;

import org.jspecify.annotations.Nullable;

public interface Holder<T> {
    T value();

    default boolean is(TagKey<T> tag) {
        return false;
    }

    default boolean is(ResourceKey<T> key) {
        return unwrapKey().map(key::equals).orElse(false);
    }

    default Stream<TagKey<T>> tags() {
        return Stream.empty();
    }

    /** The registry key of the value, when it is registered under one. */
    default Optional<ResourceKey<T>> unwrapKey() {
        return Optional.empty();
    }

    /** A registered value; the server binds its tags when it loads data. */
    final class Reference<T> implements Holder<T> {
        private final T value;
        private final @Nullable ResourceKey<T> key;
        /**
         * Starts as an empty set, so is(tag) answers false and tags() is empty until bindTags,
         * whereas Minecraft's Reference throws when its tags are read before they are bound.
         */
        private Set<TagKey<T>> tags = Set.of();

        public Reference(T value) {
            this(null, value);
        }

        public Reference(@Nullable ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public Optional<ResourceKey<T>> unwrapKey() {
            return Optional.ofNullable(key);
        }

        @Override
        public T value() {
            return value;
        }

        @Override
        public boolean is(TagKey<T> tag) {
            return tags.contains(tag);
        }

        @Override
        public Stream<TagKey<T>> tags() {
            return tags.stream();
        }

        public void bindTags(Collection<TagKey<T>> tags) {
            this.tags = Set.copyOf(tags);
        }
    }
}
