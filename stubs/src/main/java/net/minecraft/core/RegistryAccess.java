// Stand-in for Minecraft's RegistryAccess: the registries a connection or level serializes against; EMPTY holds none.
package net.minecraft.core;

import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new ImmutableRegistryAccess(List.of());

    <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key);

    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>registry(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    /** A fixed set of registries, such as the dynamic ones a server loads from its data packs. */
    class ImmutableRegistryAccess implements RegistryAccess {
        private final List<? extends Registry<?>> registries;

        public ImmutableRegistryAccess(List<? extends Registry<?>> registries) {
            this.registries = List.copyOf(registries);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
            // Only registry answers here; lookup keeps the Provider default and finds nothing,
            // whereas Minecraft's RegistryAccess serves lookup from these same registries.
            return registries.stream().filter(registry -> registry.key().equals(key)).map(registry -> (Registry<E>) registry).findFirst();
        }
    }
}
