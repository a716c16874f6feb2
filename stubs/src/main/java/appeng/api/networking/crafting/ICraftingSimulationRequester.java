// Stand-in for AE2's ICraftingSimulationRequester: on whose behalf a crafting calculation runs.
package appeng.api.networking.crafting;

import appeng.api.networking.security.IActionSource;

import org.jspecify.annotations.Nullable;

@FunctionalInterface
public interface ICraftingSimulationRequester {
    @Nullable IActionSource getActionSource();
}
