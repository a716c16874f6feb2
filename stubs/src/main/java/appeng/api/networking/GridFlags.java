// Stand-in for AE2's GridFlags: what a grid node needs or does.
package appeng.api.networking;

public enum GridFlags {
    /**
     * AE2 has further flags, such as DENSE_CAPACITY and MULTIBLOCK; this stub keeps only this one.
     */
    REQUIRE_CHANNEL
}
