// Stand-in for Minecraft's RegistryAccess: the registries a connection or level serializes against; EMPTY holds none.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() {
    };
}
