// Stand-in for Minecraft's RegistryAccess: the registries a connection or level serializes against; EMPTY holds none.
package net.minecraft.core;

public interface RegistryAccess {
    RegistryAccess EMPTY = new RegistryAccess() {
    };
}
