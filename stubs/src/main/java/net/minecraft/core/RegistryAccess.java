// Stand-in for Minecraft's RegistryAccess: the registries a connection or level serializes against; EMPTY holds none.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() {
    };

    /** The registry under the key; EMPTY holds none. */
    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        throw new IllegalStateException("Missing registry: " + key.location());
    }
}
