// Stand-in for LDLib2's Platform: the registries remote calls serialize against (the running server's, else none).
package com.lowdragmc.lowdraglib2;

import net.minecraft.core.RegistryAccess;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class Platform {
    private Platform() {
    }

    public static RegistryAccess getFrozenRegistry() {
        var server = ServerLifecycleHooks.getCurrentServer();
        return server != null ? server.registryAccess() : RegistryAccess.EMPTY;
    }
}
