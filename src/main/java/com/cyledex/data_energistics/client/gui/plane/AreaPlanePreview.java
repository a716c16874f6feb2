/*
 * Builds a client-side 3D preview of an area plane: a dummy world holds the plane body (an anchor
 * block plus segment blocks, facing north at the origin) and one block for each configured working
 * cell, shown in an LDLib Scene attached to a structure preview shell. refresh and showLayer
 * rebuild the cells; cells in the shown layer are editable, non-empty cells in other layers are
 * display-only, and empty cells in other layers are removed. Ray clips against the world go
 * through a second world with barriers only at editable cells, and hit positions map back to slot
 * indices for the selection callback. Item-mode cells show a barrier plus a floating item entity
 * that the scene draws itself.
 */
package com.cyledex.data_energistics.client.gui.plane;

import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;

import com.cyledex.data_energistics.common.block.plane.AreaPlaneBlock;
import com.cyledex.data_energistics.common.block.plane.AreaPlaneSegmentBlock;
import com.cyledex.data_energistics.common.data.DEBlocks;
import com.cyledex.data_energistics.common.gui.multiblock.preview.scene.StructurePreviewSceneElement;
import com.cyledex.data_energistics.common.gui.plane.PlaneScenePreview;
import com.cyledex.data_energistics.common.plane.model.AreaPlaneVariant;
import com.cyledex.data_energistics.common.plane.model.PlaneLayout;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Scene;
import com.lowdragmc.lowdraglib2.math.Size;
import com.lowdragmc.lowdraglib2.utils.data.BlockInfo;
import com.lowdragmc.lowdraglib2.utils.virtuallevel.TrackedDummyWorld;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.vfyjxf.taffy.style.TaffyPosition;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;
import it.unimi.dsi.fastutil.objects.ObjectSet;

import java.util.Arrays;
import java.util.function.IntConsumer;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.joml.Vector3f;

/** Live preview of an area plane's working area; only the shown layer is editable. */
@OnlyIn(Dist.CLIENT)
public final class AreaPlanePreview implements PlaneScenePreview {
    private final TargetScene scene = new TargetScene();
    /**
     * Shared with PreviewWorld through the predicate, so the clip world sees the current contents
     * on every query.
     */
    private final ObjectSet<BlockPos> editablePositions = new ObjectOpenHashSet<>();
    private final PreviewWorld world = new PreviewWorld(editablePositions::contains);
    /**
     * Display-only cells added to the renderer by the last refresh; each refresh removes them
     * before rebuilding.
     */
    private final ObjectArrayList<BlockPos> configuredPositions = new ObjectArrayList<>();
    /**
     * Item entities keyed by working-cell slot, kept across refreshes while a slot stays in item
     * mode.
     */
    private final Int2ObjectMap<PreviewItemEntity> itemPreviews = new Int2ObjectOpenHashMap<>();
    private final PlaneLayout layout;
    /**
     * One entry per working cell, all empty at first; refresh stores the caller's array as given.
     */
    private ItemStack[] filters;
    private IntSet itemModes = new IntOpenHashSet();
    /**
     * Shown layer index; a slot belongs to layer slot / face cell count.
     */
    private int layer;

    public AreaPlanePreview(
            StructurePreviewSceneElement shell,
            AreaPlaneVariant variant,
            IntConsumer selection
    ) {
        this.layout = new PlaneLayout(variant, Direction.NORTH);
        this.filters = new ItemStack[variant.getWorkingCellCount()];
        Arrays.fill(this.filters, ItemStack.EMPTY);
        var selectable = new Object2IntOpenHashMap<BlockPos>();
        // A default of -1 makes clicks on positions that are not working cells (such as body
        // blocks) do nothing in the selection handler.
        selectable.defaultReturnValue(-1);
        var blocks = new Object2ObjectLinkedOpenHashMap<BlockPos, BlockInfo>();
        var bodyPositions = new ObjectArrayList<BlockPos>();

        for (int slot = 0; slot < variant.getFaceCellCount(); slot++) {
            var body = layout.bodyPosition(BlockPos.ZERO, slot);
            // The body cell at the origin is the anchor, chosen per variant; every other body cell
            // is a north-facing segment block with its segment index.
            var state = body.equals(BlockPos.ZERO)
                    ? switch (variant) {
                        case LARGE_FORMATION -> DEBlocks.LARGE_FORMATION_PLANE.get().defaultBlockState();
                        case EXTREMELY_LARGE_FORMATION -> DEBlocks.EXTREMELY_LARGE_FORMATION_PLANE
                                .get().defaultBlockState();
                        case LARGE_ANNIHILATION -> DEBlocks.LARGE_ANNIHILATION_PLANE
                                .get().defaultBlockState();
                        case EXTREMELY_LARGE_ANNIHILATION -> DEBlocks.EXTREMELY_LARGE_ANNIHILATION_PLANE
                                .get().defaultBlockState();
                    }
                    : DEBlocks.AREA_PLANE_SEGMENT.get().defaultBlockState()
                            .setValue(AreaPlaneBlock.FACING, Direction.NORTH)
                            .setValue(AreaPlaneSegmentBlock.SEGMENT, layout.segmentIndex(slot));
            if (state.getBlock() instanceof AreaPlaneBlock) {
                // Show the anchor block in its active state.
                state = state.setValue(AreaPlaneBlock.ACTIVE, true);
            }
            blocks.put(body, new BlockInfo(state, false));
            bodyPositions.add(body);
        }
        for (int slot = 0; slot < variant.getWorkingCellCount(); slot++) {
            // Maps each working cell position back to its slot for the selection callback.
            selectable.put(layout.targetPosition(BlockPos.ZERO, slot), slot);
        }
        world.addBlocks(blocks);

        scene.layout(style -> style.positionType(TaffyPosition.ABSOLUTE).left(0).top(0)
                .widthPercent(100).heightPercent(100));
        scene.markAsInternal();
        shell.attachClientScene(scene);
        scene.setOnSelected((position, face) -> {
            int selected = selectable.getInt(position);
            if (selected >= 0) selection.accept(selected);
        });
        scene.createScene(world, true, Size.of(480, 276))
                .setTickWorld(false)
                .setDraggable(true)
                .setScalable(true)
                .setRenderSelect(true)
                .setRenderFacing(true)
                .setShowHoverBlockTips(false)
                .useCacheBuffer();

        world.setBlockFilter(position -> true);
        scene.getRenderer().addRenderedBlocks(bodyPositions, null);
        // Centres the view half a block into x and y and halfway through the working depth, e.g.
        // width 5 gives z = -2.5, matching the outlined box from z -5 to 0.
        scene.setCenter(new Vector3f(0.5f, 0.5f, -variant.getWidth() / 2.0f));
        scene.setZoom(variant.getWidth() * 2.0f);
        scene.setAfterWorldRender(ignored -> drawWorkingBounds());
        // Initial build: with all filters empty, only cells in layer 0 appear, as glass
        // placeholders.
        refreshPreview();
    }

    @Override
    public void refresh(ItemStack[] filters, IntSet itemModes) {
        this.filters = filters;
        this.itemModes = itemModes;
        refreshPreview();
    }

    @Override
    public void showLayer(int layer) {
        this.layer = layer;
        // Drops stale hover and selection, since the previously selected cell may no longer be
        // editable in the new layer.
        scene.clearSelection();
        refreshPreview();
    }

    private void refreshPreview() {
        var renderer = scene.getRenderer();
        // Removes the previous display-only cells from the renderer first, since the loop rebuilds
        // the set from scratch.
        renderer.removeRenderedBlocks(configuredPositions);
        configuredPositions.clear();
        editablePositions.clear();

        for (int slot = 0; slot < filters.length; slot++) {
            var target = layout.targetPosition(BlockPos.ZERO, slot);
            // For example, with 9 face cells, slot 20 gives 20 / 9 = 2, so it is editable only
            // while layer 2 is shown.
            boolean editable = slot / layout.variant().getFaceCellCount() == layer;
            var filter = filters[slot];
            // Empty cells outside the shown layer are cleared from the world along with any item
            // entity.
            if (!editable && filter.isEmpty()) {
                world.removeBlock(target);
                itemPreviews.remove(slot);
                continue;
            }

            var stack = GenericStack.fromItemStack(filter);
            AEKey key = stack == null ? null : stack.what();
            BlockState state;
            if (key instanceof AEItemKey itemKey && itemModes.contains(slot)) {
                // computeIfAbsent reuses an existing entity, so its age keeps advancing across
                // refreshes and only the item is swapped.
                itemPreviews.computeIfAbsent(slot, ignored -> new PreviewItemEntity(world, target))
                        .setItem(itemKey.toStack());
                // A barrier occupies the cell; the item entity provides the visual.
                state = Blocks.BARRIER.defaultBlockState();
            } else {
                itemPreviews.remove(slot);
                // Keys without a block form fall back to a glass placeholder.
                state = key instanceof AEFluidKey fluidKey
                        ? fluidKey.getFluid().defaultFluidState().createLegacyBlock()
                        : key instanceof AEItemKey itemKey && itemKey.getItem() instanceof BlockItem blockItem
                                ? blockItem.getBlock().defaultBlockState()
                                : placeholder(slot);
            }
            // Replaces whatever the cell held before, so switching between item, block and
            // placeholder needs no separate removal.
            world.addBlock(target, new com.lowdragmc.lowdraglib2.utils.data.BlockInfo(state, false));
            // Editable cells become the selectable core; other configured cells are added to the
            // plain rendered block list.
            if (editable) editablePositions.add(target);
            else configuredPositions.add(target);
        }

        // Only the editable layer is selectable; other configured cells are display-only.
        renderer.addRenderedBlocks(configuredPositions, null);
        scene.setRenderedCore(editablePositions, null, false);
    }

    private void drawWorkingBounds() {
        int width = layout.variant().getWidth();
        int half = width / 2;
        var buffers = Minecraft.getInstance().renderBuffers().bufferSource();
        // Outlines the whole working volume in front of the plane, e.g. width 5 gives half 2 and a
        // box from -2 to 3 in x and y and from -5 to 0 in z.
        LevelRenderer.renderLineBox(
                new PoseStack(),
                buffers.getBuffer(RenderType.lines()),
                new AABB(-half, -half, -width, half + 1, half + 1, 0),
                0.6f,
                0.85f,
                1.0f,
                1.0f
        );
        for (int slot : itemPreviews.keySet()) {
            // Outline each item-mode target with a fainter cube.
            LevelRenderer.renderLineBox(
                    new PoseStack(),
                    buffers.getBuffer(RenderType.lines()),
                    new AABB(layout.targetPosition(BlockPos.ZERO, slot)),
                    0.6f,
                    0.85f,
                    1.0f,
                    0.5f
            );
        }
        // Flushes the line batch right away so the outlines are drawn in this after-world pass.
        buffers.endBatch(RenderType.lines());
    }

    private static BlockState placeholder(int slot) {
        // Alternates two glass colours by slot parity: even slots are light blue and odd slots
        // cyan.
        return (slot % 2 == 0 ? Blocks.LIGHT_BLUE_STAINED_GLASS
                : Blocks.CYAN_STAINED_GLASS).defaultBlockState();
    }

    /**
     * Holds the real preview blocks for drawing, but routes ray clips to a shadow world so hits
     * can only land on editable cells.
     */
    private static final class PreviewWorld extends TrackedDummyWorld {
        private final TrackedDummyWorld selectionWorld;

        private PreviewWorld(Predicate<BlockPos> editable) {
            this.selectionWorld = new TrackedDummyWorld(this) {
                @Override
                public BlockState getBlockState(BlockPos position) {
                    // Reads the editable set at query time: barrier at editable positions, air
                    // everywhere else, whatever is actually rendered there.
                    return (editable.test(position) ? Blocks.BARRIER : Blocks.AIR)
                            .defaultBlockState();
                }
            };
        }

        @Override
        public BlockHitResult clip(ClipContext context) {
            return selectionWorld.clip(context);
        }
    }

    private final class TargetScene extends Scene {
        @Override
        public void screenTick() {
            super.screenTick();
            // World ticking is turned off for this scene, so the entities' tickCount is advanced
            // here to drive their item animation.
            for (var preview : itemPreviews.values()) preview.tickCount++;
        }

        /**
         * Draws each item entity at its own position with a fresh pose and full brightness, before
         * the scene's buffers are flushed.
         */
        protected void renderBeforeBatchEnd(MultiBufferSource buffers, float partialTicks) {
            var dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
            PoseStack pose = new PoseStack();
            for (var preview : itemPreviews.values()) {
                dispatcher.render(
                        preview,
                        preview.getX(),
                        preview.getY(),
                        preview.getZ(),
                        0.0f,
                        partialTicks,
                        pose,
                        buffers,
                        LightTexture.FULL_BRIGHT
                );
            }
        }

        @Override
        protected void onRemoved() {
            super.onRemoved();
            // Drops the item entities together with the scene.
            itemPreviews.clear();
        }

        private void clearSelection() {
            // Resets the scene's stored selection, hover and click targets so none points at a
            // cell from the previous layer.
            lastSelectedPosFace = null;
            lastHoverPosFace = null;
            lastClickPosFace = null;
        }
    }

    /** Scene-only item entity living in the preview world. */
    private static final class PreviewItemEntity extends ItemEntity {
        private PreviewItemEntity(TrackedDummyWorld scene, BlockPos target) {
            // Placed at the horizontal centre of the cell, 0.375 above its base and 0.75 along z,
            // with no velocity and an empty stack until setItem.
            super(scene, target.getX() + 0.5, target.getY() + 0.375,
                    target.getZ() + 0.75, ItemStack.EMPTY, 0, 0, 0);
        }

        @Override
        public int getAge() {
            // The item animation follows age, which the scene advances via tickCount.
            return tickCount;
        }
    }
}
