// Stand-in for Minecraft's Mth: the math helpers this project calls.
package net.minecraft.util;

public final class Mth {
    public static final float RAD_TO_DEG = (float) (180 / Math.PI);
    public static final float DEG_TO_RAD = (float) (Math.PI / 180);
    public static final float PI = (float) Math.PI;
    public static final float HALF_PI = (float) (Math.PI / 2);

    private Mth() {
    }

    /** The remainder in 0 (inclusive) to the divisor (exclusive), also for negative values. */
    public static int positiveModulo(int value, int divisor) {
        return Math.floorMod(value, divisor);
    }

    public static float positiveModulo(float value, float divisor) {
        return (value % divisor + divisor) % divisor;
    }

    public static int floor(double value) {
        return (int) Math.floor(value);
    }

    public static float sin(float value) {
        // Exact Math.sin here, while Minecraft reads a 65536-entry lookup table, so results can
        // differ slightly.
        return (float) Math.sin(value);
    }

    public static float cos(float value) {
        return (float) Math.cos(value);
    }

    /** The angle in degrees, wrapped into [-180, 180). */
    public static float wrapDegrees(float degrees) {
        float wrapped = degrees % 360;
        if (wrapped >= 180) wrapped -= 360;
        if (wrapped < -180) wrapped += 360;
        return wrapped;
    }

    public static double atan2(double y, double x) {
        // Plain Math.atan2, while Minecraft computes its own approximation, so the last digits can
        // differ.
        return Math.atan2(y, x);
    }

    public static int ceil(double value) {
        return (int) Math.ceil(value);
    }

    public static int clamp(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    public static float clamp(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    public static double clamp(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    public static float lerp(float delta, float start, float end) {
        return start + delta * (end - start);
    }

    /** Lerps between two angles in degrees the short way round. */
    public static float rotLerp(float delta, float start, float end) {
        return start + delta * wrapDegrees(end - start);
    }

    public static int sign(double value) {
        return value == 0.0D ? 0 : value > 0.0D ? 1 : -1;
    }

    public static double frac(double value) {
        return value - Math.floor(value);
    }

    public static double lerp(double delta, double start, double end) {
        return start + delta * (end - start);
    }
}
