// Stand-in for Minecraft's DefaultedRegistry: a registry that answers an unknown id with its default value.
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

import org.jspecify.annotations.Nullable;

public interface DefaultedRegistry<T> extends Registry<T> {
    @Override
    T get(@Nullable ResourceLocation id);
}
