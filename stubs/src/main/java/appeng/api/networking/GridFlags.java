// Stand-in for AE2's GridFlags: what a grid node asks of its grid.
package appeng.api.networking;

public enum GridFlags {
    REQUIRE_CHANNEL,
    COMPRESSED_CHANNEL,
    CANNOT_CARRY,
    DENSE_CAPACITY
}
