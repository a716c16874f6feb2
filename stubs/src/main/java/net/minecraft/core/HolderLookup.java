// Stand-in for Minecraft's HolderLookup: Provider is the set of registries that saving and loading resolve ids against.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
