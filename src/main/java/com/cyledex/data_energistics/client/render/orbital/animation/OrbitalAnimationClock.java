/*
 * Turns a server revision counter and the local client tick into a smooth animation time in ticks,
 * and maps a time to a seeded angle; sample keeps state between calls, angle keeps none.
 */
package com.cyledex.data_energistics.client.render.orbital.animation;

public final class OrbitalAnimationClock {
    private long revision = -1L;
    private long localOrigin;
    private long serverOrigin;

    public double sample(long serverRevision, long clientTick, float partialTick) {
        if (revision < 0L || serverRevision < revision || clientTick < localOrigin) {
            serverOrigin = serverRevision;
            localOrigin = clientTick;
        } else if (serverRevision != revision) {
            // Time never jumps back here: it continues from the extrapolated local value unless
            // the server is already ahead.
            serverOrigin = Math.max(serverRevision, serverOrigin + clientTick - localOrigin);
            localOrigin = clientTick;
        }
        revision = serverRevision;
        return (double)(serverOrigin + (clientTick - localOrigin)) + partialTick;
    }

    public static float angle(double ticks, long seed, double ticksPerTurn) {
        double phase = (ticks % ticksPerTurn + Math.floorMod(seed, 10_000L)) % ticksPerTurn;
        return (float)(phase * (Math.PI * 2.0D / ticksPerTurn));
    }
}
