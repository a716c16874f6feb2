// Stand-in for AE2's ChannelMode: how many channels cables and controllers carry.
package appeng.api.networking.pathing;

public enum ChannelMode {
    INFINITE,
    DEFAULT,
    X2,
    X3,
    X4
}
