// Stand-in for LDLib2's Scene: an element showing a virtual world in 3D. Nothing is drawn; a pick casts a ray
// through the scene's world as a mouse click would, and a hit selects that block.
package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.client.scene.WorldSceneRenderer;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.math.Size;
import com.lowdragmc.lowdraglib2.utils.virtuallevel.TrackedDummyWorld;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

public class Scene extends UIElement {
    protected @Nullable BlockPosFace lastSelectedPosFace;
    protected @Nullable BlockPosFace lastHoverPosFace;
    protected @Nullable BlockPosFace lastClickPosFace;
    private final WorldSceneRenderer renderer = new WorldSceneRenderer();
    private final Set<BlockPos> renderedCore = new LinkedHashSet<>();
    private @Nullable TrackedDummyWorld world;
    private BiConsumer<BlockPos, Direction> onSelected = (pos, face) -> {
    };
    private Consumer<Scene> afterWorldRender = scene -> {
    };
    private Vector3f center = new Vector3f();
    private float zoom = 1;

    /**
     * Only the world is kept in this stub, and useFbo and size are ignored, whereas LDLib2 uses
     * them to set up how and at what size the scene is rendered.
     */
    public Scene createScene(TrackedDummyWorld world, boolean useFbo, Size size) {
        this.world = world;
        return this;
    }

    public WorldSceneRenderer getRenderer() {
        return renderer;
    }

    /**
     * This setter and the flag setters after it, through useCacheBuffer, ignore their arguments in
     * the stub and return the scene unchanged, whereas in LDLib2 each one turns the matching scene
     * behaviour on or off.
     */
    public Scene setTickWorld(boolean tickWorld) {
        return this;
    }

    public Scene setDraggable(boolean draggable) {
        return this;
    }

    public Scene setScalable(boolean scalable) {
        return this;
    }

    public Scene setRenderSelect(boolean renderSelect) {
        return this;
    }

    public Scene setRenderFacing(boolean renderFacing) {
        return this;
    }

    public Scene setShowHoverBlockTips(boolean showHoverBlockTips) {
        return this;
    }

    public Scene useCacheBuffer() {
        return this;
    }

    public Scene setOnSelected(BiConsumer<BlockPos, Direction> onSelected) {
        this.onSelected = onSelected;
        return this;
    }

    public Scene setAfterWorldRender(Consumer<Scene> afterWorldRender) {
        this.afterWorldRender = afterWorldRender;
        return this;
    }

    public Scene setRenderedCore(Collection<BlockPos> blocks, @Nullable Object renderHook, boolean useCache) {
        renderedCore.clear();
        renderedCore.addAll(blocks);
        return this;
    }

    public Scene setCenter(Vector3f center) {
        this.center = center;
        return this;
    }

    public Scene setZoom(float zoom) {
        this.zoom = zoom;
        return this;
    }

    /** Casts a ray through the world, as a mouse click on the scene does; a block hit is selected. */
    public void pick(Vec3 from, Vec3 to) {
        if (world == null) {
            return;
        }
        var hit = world.clip(new ClipContext(from, to, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, CollisionContext.empty()));
        if (hit.getType() == HitResult.Type.BLOCK) {
            lastClickPosFace = lastSelectedPosFace = new BlockPosFace(hit.getBlockPos(), hit.getDirection());
            onSelected.accept(hit.getBlockPos(), hit.getDirection());
        }
    }

    /** Called while the world's buffers are still open, for extra geometry; draws nothing here. */
    protected void renderBeforeBatchEnd(MultiBufferSource buffers, float partialTicks) {
    }

    /** A block position and the face of it that was aimed at. */
    public record BlockPosFace(BlockPos pos, Direction facing) {
    }
}
