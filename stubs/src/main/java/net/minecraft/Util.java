// Stand-in for Minecraft's Util: the monotonic millisecond clock and the nil UUID.
package net.minecraft;

public final class Util {
    public static final java.util.UUID NIL_UUID = new java.util.UUID(0L, 0L);

    private Util() {
    }

    public static long getMillis() {
        return System.nanoTime() / 1_000_000L;
    }
}
