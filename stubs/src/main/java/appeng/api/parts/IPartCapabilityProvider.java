// Stand-in for AE2's IPartCapabilityProvider: answers a block capability for one part of a cable bus.
package appeng.api.parts;

import org.jspecify.annotations.Nullable;

@FunctionalInterface
public interface IPartCapabilityProvider<T, C extends @Nullable Object, P extends IPart> {
    @Nullable T getCapability(P part, C context);
}
