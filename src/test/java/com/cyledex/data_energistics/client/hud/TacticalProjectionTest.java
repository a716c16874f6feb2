/*
 * Feeds the tactical projection one level frame through RenderLevelStageEvent and checks that
 * boxes, points and lines map onto a 320 by 160 screen, or give null when out of view. drawFrame
 * posts the event with an identity view matrix, the fixed perspective and a camera placed at the
 * given position. project then works from the AFTER_LEVEL frame's matrices and camera position, so
 * a later stage of that frame does not move the results.
 */
package com.cyledex.data_energistics.client.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.cyledex.data_energistics.client.hud.weapon_platform.rendering.TacticalProjection;

import net.minecraft.client.Camera;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The tactical HUD's projection takes the frame's matrices from the started client and maps the level onto the screen. */
class TacticalProjectionTest {
    /**
     * 90 degrees of vertical view with aspect 2, matching the 320 by 160 screen, so at distance d
     * the view spans d up and down and 2d to each side.
     */
    static final Matrix4f PERSPECTIVE = new Matrix4f().perspective((float) Math.toRadians(90), 2, 0.05f, 1000);

    @BeforeAll
    static void start() throws Exception {
        StandInLoader.start(Dist.CLIENT);
    }

    static void drawFrame(RenderLevelStageEvent.Stage stage, Vec3 position) {
        var camera = new Camera() {
            {
                setPosition(position);
            }
        };
        // The view looks down -z, as a camera facing north does.
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, new Matrix4f(), PERSPECTIVE, camera));
    }

    @Test
    void boxesPointsAndLinesProjectThroughTheLastLevelFrame() {
        drawFrame(RenderLevelStageEvent.Stage.AFTER_LEVEL, new Vec3(0, 64, 0));
        // A later stage of the same frame leaves the pair alone.
        drawFrame(RenderLevelStageEvent.Stage.AFTER_PARTICLES, new Vec3(500, 0, 500));

        // A 2-block box 10 blocks ahead: its near face (9 blocks) spans 1/18 of the half width and 1/9 of the half height.
        assertEquals(new TacticalProjection.Bounds(151, 71, 169, 89), TacticalProjection.project(new AABB(-1, 63, -11, 1, 65, -9), 320, 160));
        assertNull(TacticalProjection.project(new AABB(-1, 63, 9, 1, 65, 11), 320, 160), "behind the camera");
        // At 9 to 11 blocks ahead the view reaches at most 22 blocks to the side, far short of x
        // 99.
        assertNull(TacticalProjection.project(new AABB(99, 63, -11, 101, 65, -9), 320, 160), "off to the side");
        // A box reaching past the screen's edge is clamped to it.
        assertEquals(new TacticalProjection.Bounds(0, 0, 319, 159), TacticalProjection.project(new AABB(-30, 50, -11, 30, 80, -9), 320, 160));

        var point = TacticalProjection.project(new Vec3(0, 64, -10), 320, 160);
        assertNotNull(point);
        assertEquals(160, point.x, 1e-3);
        // A point straight ahead of the camera at 10 blocks lands on the centre, 160 and 80.
        assertEquals(80, point.y, 1e-3);
        // At 10 blocks the view spans 20 blocks to each side, so x 100 is outside.
        assertNull(TacticalProjection.project(new Vec3(100, 64, -10), 320, 160));

        // A line running behind the camera is cut where it leaves the view.
        var line = TacticalProjection.project(new Vec3(0, 65, -10), new Vec3(0, 65, 10), 320, 160);
        assertNotNull(line);
        assertEquals(160, line.from().x, 1e-3);
        // The start is 1 block above eye level and 10 blocks ahead: 1/10 of the half height 80 is
        // 8, so y is 80 minus 8.
        assertEquals(72, line.from().y, 1e-3);
        // The cut end lies on the screen's top edge.
        assertEquals(0, line.to().y, 1e-2);
        // Both ends behind the camera give null.
        assertNull(TacticalProjection.project(new Vec3(0, 64, 10), new Vec3(0, 64, 20), 320, 160));
    }
}
