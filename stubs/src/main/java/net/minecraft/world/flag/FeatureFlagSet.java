// Stand-in for Minecraft's FeatureFlagSet: the experimental features a world has switched on; none in the stand-ins.
package net.minecraft.world.flag;

public final class FeatureFlagSet {
    private FeatureFlagSet() {
    }

    public static FeatureFlagSet of() {
        return new FeatureFlagSet();
    }
}
