/*
 * Renders the orbital construct and its per-mode echoes into a vertex consumer that only records
 * transformed positions. The tests then count boxes and compare vertices by index. The construct
 * is driven by a time value from OrbitalAnimationClock, which combines the server's time, the
 * client tick and the partial tick, and never goes backwards except on a restart. Fixed seeds make
 * separate renders comparable, and the recorder here is reused by the payload renderer tests.
 */
package com.cyledex.data_energistics.client.render.orbital;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.cyledex.data_energistics.client.render.orbital.animation.OrbitalAnimationClock;
import com.cyledex.data_energistics.client.render.orbital.geometry.OrbitalProjectionPlacement.Detail;
import com.cyledex.data_energistics.client.render.orbital.model.OrbitalConstructModel;
import com.cyledex.data_energistics.client.render.orbital.model.OrbitalModelRenderer;
import com.cyledex.data_energistics.common.orbital.attack.OrbitalAttackMode;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

/** The orbital construct built by its renderer, turning with its animation clock. */
class OrbitalConstructModelTest {
    /** The world positions of every vertex the model writes. */
    static final class Vertices implements VertexConsumer {
        /**
         * Positions are kept in write order, so comparisons line up vertex by vertex and depend on
         * the model drawing in a fixed order.
         */
        final List<Vector3f> positions = new ArrayList<>();

        @Override
        public VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
            // Each vertex is stored after the current pose matrix transforms it, which gives its
            // final position instead of its local coordinates.
            positions.add(pose.transformPosition(new Vector3f(x, y, z)));
            return this;
        }

        @Override
        public VertexConsumer setColor(int color) {
            // Colour is ignored because the tests only check geometry.
            return this;
        }
    }

    /**
     * Always uses seed 12345, so two calls with the same detail, time and flag give the same
     * vertices.
     */
    static List<Vector3f> construct(Detail detail, double time, boolean redeploying) {
        var vertices = new Vertices();
        OrbitalConstructModel.render(new PoseStack(), new OrbitalModelRenderer(vertices), detail, time, 12345L, redeploying);
        return vertices.positions;
    }

    /**
     * Size first, then each vertex pair must lie within 1e-3 of each other, which allows for float
     * error when the time is shifted.
     */
    static void assertSamePositions(List<Vector3f> expected, List<Vector3f> actual) {
        assertEquals(expected.size(), actual.size());
        for (int i = 0; i < expected.size(); i++) {
            assertEquals(0.0F, expected.get(i).distance(actual.get(i)), 1.0E-3F, "vertex " + i);
        }
    }

    @Test
    void theConstructTurnsWithTheServerClockAndRepeatsAfterEveryPeriod() {
        var clock = new OrbitalAnimationClock();
        // The first sample sets server time 1000 at client tick 40; the second, at tick 100 with
        // partial 0.5, gives 1000 + 60 + 0.5.
        double start = clock.sample(1000L, 40L, 0.0F);
        double later = clock.sample(1000L, 100L, 0.5F);
        assertEquals(1060.5D, later);
        // 24 vertices a box: FULL has 16 rail sections, core, cradle, payload, 4 rings of 16 and 4 side parts.
        assertEquals(87 * 24, construct(Detail.FULL, start, false).size());
        assertEquals(39 * 24, construct(Detail.DISTANT, start, false).size());
        // Between the two sampled times the vertices must move, so the model really depends on
        // time.
        assertNotEquals(construct(Detail.FULL, start, false), construct(Detail.FULL, later, false));
        // Every period (720, 2400 and the rings' 240..480 ticks) divides 14400.
        assertSamePositions(construct(Detail.FULL, start, false), construct(Detail.FULL, start + 14400.0D, false));
    }

    @Test
    void theClockNeverStepsBackOnANewRevisionAndRestartsWhenRewound() {
        var clock = new OrbitalAnimationClock();
        // Server time 100 at tick 10 comes back unchanged. At tick 16 the local time is 100 + 6 =
        // 106, which is ahead of the late 102 and so is kept; 300 is ahead of 107, so the clock
        // jumps to it.
        assertEquals(100.0D, clock.sample(100L, 10L, 0.0F));
        // A late revision behind the locally advanced time keeps the local time.
        assertEquals(106.0D, clock.sample(102L, 16L, 0.0F));
        // One ahead of it jumps forward.
        assertEquals(300.0D, clock.sample(300L, 17L, 0.0F));
        // A revision going backwards, or a client tick rewinding, restarts from the server value.
        assertEquals(50.0D, clock.sample(50L, 18L, 0.0F));
        // Tick 2 is behind the previous tick 18, so the clock restarts at the server's 50 instead
        // of adding a negative step.
        assertEquals(50.0D, clock.sample(50L, 2L, 0.0F));
        // Negative seeds still give a phase in range: 720 period, 100 ticks, seed -1 gives (100 + 9999) % 720 = 19.
        assertEquals((float) (19 * Math.PI * 2.0D / 720.0D), OrbitalAnimationClock.angle(100.0D, -1L, 720.0D), 1.0E-6F);
    }

    @Test
    void redeployingSpreadsTheRailsAndEachAttackModeHasItsEcho() {
        // Time 90 and seed 12345 fix the rails' phase for both renders.
        double time = 90.0D;
        // The first vertex is the first rail section's corner nearest -z; spreading moves it outward.
        float resting = construct(Detail.REDUCED, time, false).getFirst().z;
        float spread = construct(Detail.REDUCED, time, true).getFirst().z;
        // At rest the first vertex sits at z = -24 within 1e-4.
        assertEquals(-24.0F, resting, 1.0E-4F);
        // Spreading pushes it further out by 5 + 5·sin(phase), which is always between 0 and 10,
        // since sine lies in [-1, 1].
        assertEquals(-24.0F - (5.0F + 5.0F * (float) Math.sin(OrbitalAnimationClock.angle(time, 12345L, 720.0D))), spread, 1.0E-3F);

        // Indexed by ordinal, so the result list below follows the enum's declaration order.
        int[] parts = new int[OrbitalAttackMode.values().length];
        for (var mode : OrbitalAttackMode.values()) {
            var vertices = new Vertices();
            // Each echo uses FULL detail, seed 7 and the flag set to true; dividing the vertex
            // count by 24 gives its box count.
            OrbitalConstructModel.echo(new PoseStack(), new OrbitalModelRenderer(vertices), Detail.FULL, mode, time, 7L, true);
            parts[mode.ordinal()] = vertices.positions.size() / 24;
        }
        // Kinetic: core and 3 rail pairs; annihilation: core, cradle, payload; directed energy: 3 rings of 16 and a core.
        assertEquals(List.of(7, 3, 49), List.of(parts[0], parts[1], parts[2]));
    }
}
