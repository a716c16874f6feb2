// Stand-in for NeoForge's RenderLevelStageEvent: posted on the game bus at each stage of drawing the level, with the
// frame's camera, matrices, pose stack, partial tick and view frustum. Only the members this project reads.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.culling.Frustum;
import net.neoforged.bus.api.Event;

import org.joml.Matrix4f;

public class RenderLevelStageEvent extends Event {
    private final Stage stage;
    private final Matrix4f modelViewMatrix;
    private final Matrix4f projectionMatrix;
    private final Camera camera;
    /**
     * A fresh, empty pose stack per event; NeoForge's event is handed the one the level renderer
     * is using.
     */
    private final PoseStack poseStack = new PoseStack();
    private final DeltaTracker partialTick;
    private final Frustum frustum;

    public RenderLevelStageEvent(Stage stage, Matrix4f modelViewMatrix, Matrix4f projectionMatrix, Camera camera) {
        // With no tracker given, the partial tick is fixed at 0 whatever is asked.
        this(stage, modelViewMatrix, projectionMatrix, camera, running -> 0);
    }

    public RenderLevelStageEvent(Stage stage, Matrix4f modelViewMatrix, Matrix4f projectionMatrix, Camera camera, DeltaTracker partialTick) {
        this.stage = stage;
        this.modelViewMatrix = modelViewMatrix;
        this.projectionMatrix = projectionMatrix;
        this.camera = camera;
        this.partialTick = partialTick;
        this.frustum = new Frustum(modelViewMatrix, projectionMatrix);
        frustum.prepare(camera.getPosition().x, camera.getPosition().y, camera.getPosition().z);
    }

    public PoseStack getPoseStack() {
        return poseStack;
    }

    public DeltaTracker getPartialTick() {
        return partialTick;
    }

    public Frustum getFrustum() {
        return frustum;
    }

    public Stage getStage() {
        return stage;
    }

    public Matrix4f getModelViewMatrix() {
        return modelViewMatrix;
    }

    public Matrix4f getProjectionMatrix() {
        return projectionMatrix;
    }

    public Camera getCamera() {
        return camera;
    }

    /**
     * Only two stages exist here; NeoForge defines many more, such as AFTER_SKY.
     */
    public static class Stage {
        public static final Stage AFTER_PARTICLES = new Stage("after_particles");
        public static final Stage AFTER_LEVEL = new Stage("after_level");

        private final String name;

        private Stage(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
