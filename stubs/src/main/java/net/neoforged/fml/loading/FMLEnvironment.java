// Stand-in for FML's FMLEnvironment: the physical side, set by the stand-in loader before any mod is constructed.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {
    }
}
