/*
 * Holds three keyframed swing clips, chosen by combo index 0 to 2. Each clip has a rotation track
 * in Euler degrees and a position track in pixels. sample reads both tracks at a time in seconds
 * and returns the change from the rest key as a matrix. The first and last keys of every track
 * equal that rest key, so a swing starts and ends on the identity.
 */
package com.cyledex.data_energistics.client.render.item.blade.animation;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class BladeAttackMotion {
    /**
     * Matches the last key time. At 20 ticks per second, 0.7083 s is 14.166 ticks.
     */
    public static final float DURATION_SECONDS = 0.7083F;
    public static final float DURATION_TICKS = 14.166F;
    /**
     * Degrees-to-radians factor, π/180.
     */
    private static final float RADIANS = 0.017453292F;
    /**
     * Cant of π/16 rad (11.25 degrees) about X, applied as a change of basis around each sampled
     * rotation.
     */
    private static final float SOURCE_CANT = 0.19634955F;
    /**
     * Where a track's keys at 0.1250 and 0.1667 are equal, the pose holds still between them,
     * because interpolate returns the shared value.
     */
    private static final Clip[] CLIPS = {
            new Clip(
                    new Track(new Key[]{
                            key(0.0000F, 20.62983f, 22.07286f, 77.84381f),
                            curve(0.0417F, -20.97747f, 11.84374f, -14.75552f),
                            key(0.0833F, 39.96285f, 4.50035f, -43.47550f),
                            key(0.1250F, 116.02109f, 4.04338f, -56.10993f),
                            key(0.1667F, 116.02109f, 4.04338f, -56.10993f),
                            curve(0.3750F, 104.98177f, 3.47014f, -52.70725f),
                            curve(0.4583F, 47.83f, -2.28f, -19.41f),
                            key(0.7083F, 20.62983f, 22.07286f, 77.84381f)
                    }),
                    new Track(new Key[]{
                            key(0.0000F, -5.0f, 14.0f, -5.775f),
                            curve(0.0417F, -6.0f, 21.0f, 1.0f),
                            curve(0.0833F, 7.31f, 14.25f, -6.75f),
                            key(0.1250F, 13.28710f, 13.93239f, 3.93551f),
                            key(0.1667F, 13.28710f, 13.93239f, 3.93551f),
                            curve(0.3750F, 10.4375f, 14.0f, 2.0f),
                            curve(0.5000F, -4.145f, 15.63f, -3.01f),
                            key(0.7083F, -5.0f, 14.0f, -5.775f)
                    })
            ),
            new Clip(
                    new Track(new Key[]{
                            key(0.0000F, 20.62983f, 22.07286f, 77.84381f),
                            curve(0.0417F, -13.73789f, -19.88226f, 37.27847f),
                            curve(0.0833F, 54.45317f, -12.51321f, 44.29608f),
                            key(0.1250F, 114.40641f, 11.99238f, 43.98441f),
                            key(0.1667F, 114.35773f, 12.36753f, 42.68644f),
                            curve(0.3750F, 108.54123f, 10.89566f, 41.61601f),
                            curve(0.4583F, 61.08f, -2.28f, 10.715f),
                            key(0.7083F, 20.62983f, 22.07286f, 77.84381f)
                    }),
                    new Track(new Key[]{
                            key(0.0000F, -5.0f, 14.0f, -5.775f),
                            curve(0.0417F, 5.47555f, 17.04830f, 3.24769f),
                            curve(0.0833F, 0.64f, 14.90f, -7.80f),
                            key(0.1250F, -11.25f, 3.75f, 5.0f),
                            key(0.1667F, -10.25f, 7.75f, 5.0f),
                            curve(0.3750F, -10.25f, 7.75f, 5.0f),
                            curve(0.5000F, -6.145f, 15.63f, -1.4475f),
                            key(0.7083F, -5.0f, 14.0f, -5.775f)
                    })
            ),
            new Clip(
                    new Track(new Key[]{
                            key(0.0000F, 20.62983f, 22.07286f, 77.84381f),
                            curve(0.0417F, 46.32005f, -29.87420f, -148.23982f),
                            curve(0.0833F, 95.38265f, -9.30811f, -143.51743f),
                            key(0.1250F, 136.20045f, -9.89994f, -135.76369f),
                            key(0.1667F, 136.20045f, -9.89994f, -135.76369f),
                            curve(0.3750F, 114.98177f, -11.52986f, -124.70725f),
                            curve(0.4583F, 47.83f, -2.28f, -19.41f),
                            key(0.7083F, 20.62983f, 22.07286f, 77.84381f)
                    }),
                    new Track(new Key[]{
                            key(0.0000F, -5.0f, 14.0f, -5.775f),
                            curve(0.0417F, -10.62303f, 9.43123f, -6.22030f),
                            curve(0.0833F, 3.63690f, 17.65650f, -1.19349f),
                            key(0.1250F, 9.09879f, 22.65360f, 1.26620f),
                            key(0.1667F, 9.09879f, 22.65360f, 1.26620f),
                            curve(0.2917F, 8.90f, 21.92f, 1.39f),
                            curve(0.3750F, 6.4375f, 18.0f, 1.0f),
                            curve(0.5000F, -4.145f, 15.63f, -3.01f),
                            key(0.7083F, -5.0f, 14.0f, -5.775f)
                    })
            )
    };

    private BladeAttackMotion() {
    }

    public static Matrix4f sample(int combo, float seconds) {
        // A combo outside 0..2 or a NaN or infinite time throws. Times at or beyond either end
        // return the identity.
        if (combo < 0 || combo >= CLIPS.length || !Float.isFinite(seconds)) {
            throw new IllegalArgumentException("Invalid blade attack sample");
        }
        if (seconds <= 0.0F || seconds >= DURATION_SECONDS) {
            return new Matrix4f();
        }
        Clip clip = CLIPS[combo];
        // Express the sampled pose relative to the clip's neutral pose
        Quaternionf inverseReference = rotation(new Vector3f(20.62983f, 22.07286f, 77.84381f)).invert();
        Quaternionf inverseSource = new Quaternionf().rotationX(-SOURCE_CANT).mul(inverseReference);
        // Position minus the rest position, then divided by 16 to turn pixels into blocks. For
        // example, clip 0 at 0.125 s gives (18.2871, -0.0676, 9.7105) / 16 ≈ (1.143, -0.004,
        // 0.607).
        Vector3f position = clip.position.sample(seconds).sub(-5.0f, 14.0f, -5.775f).div(16.0f);
        inverseSource.transform(position);
        // Forms rotX(-cant) · rest⁻¹ · sampled · rotX(cant), so the sampled rotation at a rest key
        // collapses to the identity and any change is expressed in the canted frame; the offset is
        // turned by the same inverse first.
        Quaternionf rotation = new Quaternionf(inverseSource)
                .mul(rotation(clip.rotation.sample(seconds)))
                .rotateX(SOURCE_CANT);
        return new Matrix4f().translation(position).rotate(rotation);
    }

    private static Quaternionf rotation(Vector3f euler) {
        // Euler values are degrees. rotationZYX applies Z, then Y, then X as Rz·Ry·Rx.
        return new Quaternionf().rotationZYX(euler.z * RADIANS, euler.y * RADIANS, euler.x * RADIANS);
    }

    private static Key key(float time, float x, float y, float z) {
        return new Key(time, x, y, z, false);
    }

    private static Key curve(float time, float x, float y, float z) {
        return new Key(time, x, y, z, true);
    }

    private record Clip(Track rotation, Track position) {
    }

    private record Key(float time, float x, float y, float z, boolean smooth) {
    }

    private record Track(Key[] keys) {
        Vector3f sample(float time) {
            int low = 0;
            // Linear scan for the segment. low stops at length - 2, so an end key always exists
            // even when time passes the last key.
            while (low < keys.length - 2 && time >= keys[low + 1].time) {
                low++;
            }

            Key start = keys[low];
            Key end = keys[low + 1];
            float progress = (time - start.time) / (end.time - start.time);
            // The neighbour keys for the spline clamp to the first and last keys at the ends of
            // the track.
            Key zero = keys[Math.max(0, low - 1)];
            Key three = keys[Math.min(keys.length - 1, low + 2)];
            boolean bezier = start.smooth || end.smooth;
            return new Vector3f(
                    interpolate(zero.x, start.x, end.x, three.x, progress, bezier),
                    interpolate(zero.y, start.y, end.y, three.y, progress, bezier),
                    interpolate(zero.z, start.z, end.z, three.z, progress, bezier)
            );
        }

        // Linear between keys, or a Catmull-Rom spline when either key is smooth
        private static float interpolate(
                float zero,
                float one,
                float two,
                float three,
                float progress,
                boolean bezier
        ) {
            // Equal endpoints return that value even on a curve, so held poses stay flat instead
            // of bending toward their neighbours.
            if (one == two) {
                return one;
            } else if (!bezier) {
                return one + (two - one) * progress;
            }

            // The cubic yields one at progress 0 and two at progress 1; zero and three only shape
            // the tangents.
            float quadratic = progress * progress;
            return 0.5F * (2.0F * one + (two - zero) * progress
                    + (2.0F * zero - 5.0F * one + 4.0F * two - three) * quadratic
                    + (-zero + 3.0F * one - 3.0F * two + three) * quadratic * progress);
        }
    }
}
