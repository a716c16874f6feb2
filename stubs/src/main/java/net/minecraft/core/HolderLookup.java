// Stand-in for Minecraft's HolderLookup: Provider is the registry view that NBT and codec reads take.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
