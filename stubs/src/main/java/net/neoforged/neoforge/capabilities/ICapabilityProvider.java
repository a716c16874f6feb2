// Stand-in for NeoForge's ICapabilityProvider: answers a capability for one object (e.g. a block entity).
package net.neoforged.neoforge.capabilities;

import org.jspecify.annotations.Nullable;

@FunctionalInterface
public interface ICapabilityProvider<O, C extends @Nullable Object, T> {
    @Nullable T getCapability(O object, C context);
}
