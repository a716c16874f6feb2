/*
 * Projects world-space boxes, line segments and points to screen pixels using matrices captured
 * after the level renders. capture must run earlier in the frame than the project methods. Every
 * position is first offset by the captured camera position and then multiplied by the combined
 * matrix. Each method returns null when its input lies outside the view.
 */
package com.cyledex.data_energistics.client.hud.weapon_platform.rendering;

import lombok.experimental.UtilityClass;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Vector2f;
import org.joml.Vector4f;
import org.jspecify.annotations.Nullable;

@UtilityClass
public class TacticalProjection {
    private static final Matrix4f PROJECTION = new Matrix4f();
    private static Vec3 camera = Vec3.ZERO;

    public void capture(RenderLevelStageEvent event) {
        // Other stages are ignored, so only the matrices from the after-level stage are used.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) return;
        // Stores projection times model-view, so one multiplication takes a camera-relative
        // position straight to clip space.
        PROJECTION.set(event.getProjectionMatrix()).mul(event.getModelViewMatrix());
        camera = event.getCamera().getPosition();
    }

    public @Nullable Bounds project(AABB box, int width, int height) {
        float minX = Float.POSITIVE_INFINITY, minY = Float.POSITIVE_INFINITY;
        float maxX = Float.NEGATIVE_INFINITY, maxY = Float.NEGATIVE_INFINITY;
        var center = new Vector4f((float) (box.getCenter().x - camera.x),
                (float) (box.getCenter().y - camera.y), (float) (box.getCenter().z - camera.z), 1)
                .mul(PROJECTION);
        // A box whose centre has w at most zero is dropped entirely; corners with w at most zero
        // are skipped below.
        if (center.w <= 0.0f) return null;
        for (int corner = 0; corner < 8; corner++) {
            var clip = new Vector4f(
                    (float) ((corner & 1) == 0 ? box.minX - camera.x : box.maxX - camera.x),
                    (float) ((corner & 2) == 0 ? box.minY - camera.y : box.maxY - camera.y),
                    (float) ((corner & 4) == 0 ? box.minZ - camera.z : box.maxZ - camera.z),
                    1
            ).mul(PROJECTION);
            if (clip.w <= 0.0f) continue;
            // Dividing by w gives normalized coordinates; -1 to 1 is then mapped to 0 to width,
            // and y is flipped so +1 is the top row. For example, normalized (0, 1) lands at
            // (width/2, 0).
            float x = (clip.x / clip.w + 1.0f) * width / 2.0f;
            float y = (1.0f - clip.y / clip.w) * height / 2.0f;
            minX = Math.min(minX, x);
            maxX = Math.max(maxX, x);
            minY = Math.min(minY, y);
            maxY = Math.max(maxY, y);
        }
        // Rejects boxes lying wholly off screen, then clamps the rest to the last valid pixel.
        if (maxX < 0 || minX > width || maxY < 0 || minY > height) return null;
        return new Bounds(Math.max(0, Math.round(minX)), Math.max(0, Math.round(minY)),
                Math.min(width - 1, Math.round(maxX)), Math.min(height - 1, Math.round(maxY)));
    }

    public @Nullable Line project(Vec3 from, Vec3 to, int width, int height) {
        var start = new Vector4f((float) (from.x - camera.x), (float) (from.y - camera.y),
                (float) (from.z - camera.z), 1).mul(PROJECTION);
        var end = new Vector4f((float) (to.x - camera.x), (float) (to.y - camera.y),
                (float) (to.z - camera.z), 1).mul(PROJECTION);

        // Clip the segment against the six clip-space planes.
        float first = 0.0f;
        float last = 1.0f;
        // Planes 0 to 5 are w+x, w-x, w+y, w-y, w+z and w-z; a point is inside when all are
        // non-negative.
        for (int plane = 0; plane < 6; plane++) {
            int component = plane / 2;
            float direction = (plane & 1) == 0 ? 1.0f : -1.0f;
            float startDistance = start.w + direction * start.get(component);
            float endDistance = end.w + direction * end.get(component);
            if (startDistance < 0 && endDistance < 0) return null;
            if ((startDistance < 0) == (endDistance < 0)) continue;
            // The fraction along the segment where the distance reaches zero. A start of -1 and an
            // end of 3 give 0.25, so an outside start moves forward to 0.25, while an outside end
            // pulls last back.
            float ratio = startDistance / (startDistance - endDistance);
            if (startDistance < 0) first = Math.max(first, ratio);
            else last = Math.min(last, ratio);
        }
        // Entering after exiting means the segment misses the view volume.
        if (first > last) return null;

        // lerp with a separate destination leaves start untouched, which the second interpolation
        // relies on.
        var clippedStart = start.lerp(end, first, new Vector4f());
        var clippedEnd = start.lerp(end, last, new Vector4f());
        if (clippedStart.w <= 0 || clippedEnd.w <= 0) return null;
        return new Line(new Vector2f((clippedStart.x / clippedStart.w + 1.0f) * width / 2.0f,
                (1.0f - clippedStart.y / clippedStart.w) * height / 2.0f),
                new Vector2f((clippedEnd.x / clippedEnd.w + 1.0f) * width / 2.0f,
                        (1.0f - clippedEnd.y / clippedEnd.w) * height / 2.0f));
    }

    public @Nullable Vector2f project(Vec3 point, int width, int height) {
        var clip = new Vector4f((float) (point.x - camera.x), (float) (point.y - camera.y),
                (float) (point.z - camera.z), 1f).mul(PROJECTION);
        // A point is kept only when it lies inside the frustum on all three axes, including depth.
        if (clip.w <= 0 || Math.abs(clip.x) > clip.w || Math.abs(clip.y) > clip.w
                || Math.abs(clip.z) > clip.w) return null;
        return new Vector2f((clip.x / clip.w + 1.0f) * width / 2.0f,
                (1.0f - clip.y / clip.w) * height / 2.0f);
    }

    public record Bounds(int left, int top, int right, int bottom) {}

    public record Line(Vector2f from, Vector2f to) {}
}
