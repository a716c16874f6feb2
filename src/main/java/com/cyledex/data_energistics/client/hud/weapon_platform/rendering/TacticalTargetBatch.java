/*
 * Collects HUD rectangles and text into numbered overlap layers during a frame, then replays them
 * layer by layer when draw is called. fill and annotate both ask TacticalOverlapLayers for a layer
 * index from the padded screen box of what they add, and queue their data into that layer.
 * Rectangles are written at once into the layer's own vertex memory. Text is only tessellated in
 * draw, where the font writes it through this object's getBuffer into per-render-type builders
 * that are flushed after each layer. draw resets layer and overlap state for the next frame, and
 * close frees every native buffer.
 */
package com.cyledex.data_energistics.client.hud.weapon_platform.rendering;

import com.lowdragmc.lowdraglib2.gui.ui.rendering.GUIContext;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexConsumer;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import java.util.function.Function;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

final class TacticalTargetBatch implements MultiBufferSource, AutoCloseable {
    /**
     * Returns a layer index for each queued area; it is cleared after every draw.
     */
    private final TacticalOverlapLayers overlaps = new TacticalOverlapLayers();
    private final ObjectArrayList<Layer> layers = new ObjectArrayList<>();
    /**
     * Vertex memory for text builders, indexed by the order in which getBuffer first saw each
     * render type within a layer. It is kept and reused across layers and frames.
     */
    private final ObjectArrayList<ByteBufferBuilder> textMemory = new ObjectArrayList<>();
    /**
     * A linked map, so iteration in draw follows insertion order; that order keeps entry n paired
     * with textMemory slot n.
     */
    private final Object2ObjectLinkedOpenHashMap<RenderType, BufferBuilder> textBuilders =
            new Object2ObjectLinkedOpenHashMap<>();
    /**
     * Number of layers touched since the last draw. draw only visits indices below this, so Layer
     * objects beyond it stay idle.
     */
    private int usedLayers;

    @Override
    public VertexConsumer getBuffer(RenderType renderType) {
        // A new builder takes the slot equal to the current map size, so after
        // textBuilders.clear() the next layer reuses slots from 0. A 4096-byte block is allocated
        // only when one layer needs more render types than any layer before.
        return textBuilders.computeIfAbsent(renderType, (Function<RenderType, BufferBuilder>) type -> {
            int index = textBuilders.size();
            if (index == textMemory.size()) {
                textMemory.add(new ByteBufferBuilder(4096));
            }
            return new BufferBuilder(textMemory.get(index), type.mode(), type.format());
        });
    }

    void fill(GUIContext guiContext, int x0, int y0, int x1, int y1, int color) {
        Matrix4f pose = guiContext.graphics.pose().last().pose();
        // Rectangles register with flag false and text with true; the layer depends on the padded
        // box computed by area.
        int layer = overlaps.add(area(pose, x0, y0, x1, y1), false);
        Layer holder = layer(layer);
        BufferBuilder builder = holder.rectangles;
        // The builder is created lazily on the layer's memory and set back to null in draw once
        // built, so each frame starts a fresh builder on the same block.
        if (builder == null) {
            builder = holder.rectangles = new BufferBuilder(
                    holder.memory, RenderType.gui().mode(), RenderType.gui().format());
        }
        // The corners (x1,y1), (x1,y0), (x0,y0), (x0,y1) are transformed by the current pose and
        // form one quad in the gui render type.
        builder.addVertex(pose, x1, y1, 0).setColor(color);
        builder.addVertex(pose, x1, y0, 0).setColor(color);
        builder.addVertex(pose, x0, y0, 0).setColor(color);
        builder.addVertex(pose, x0, y1, 0).setColor(color);
    }

    void annotate(
            Matrix4f pose,
            ObjectList<FormattedCharSequence> lines,
            int width,
            int color) {
        // The registered area pads the text block by 4 horizontally and 2 vertically and counts 10
        // units per line, matching the line spacing used in draw.
        int layer = overlaps.add(
                area(pose, -4, -2, width + 4, lines.size() * 10 + 2), true);
        // The pose is copied because callers pop their pose stack right after this call, while the
        // text is only drawn later in draw.
        layer(layer).annotations.add(new Annotation(
                new Matrix4f(pose), lines, color));
    }

    void draw(GUIContext guiContext) {
        // Depth testing is off while layers draw, so draw order alone decides what covers what;
        // the finally block turns it back on even if a draw throws.
        RenderSystem.disableDepthTest();
        try {
            // Within each layer, rectangles go first and that layer's text after, so text sits
            // above its own layer's panels and below any higher layer.
            for (int index = 0; index < usedLayers; index++) {
                Layer layer = layers.get(index);
                if (layer.rectangles != null) {
                    MeshData mesh = layer.rectangles.build();
                    layer.rectangles = null;
                    if (mesh != null) {
                        RenderType.gui().draw(mesh);
                    }
                }
                for (Annotation annotation : layer.annotations) {
                    for (int line = 0; line < annotation.lines().size(); line++) {
                        // drawInBatch only writes vertices into builders obtained from this
                        // object's getBuffer, with packed full-bright light; the loop below builds
                        // and draws them.
                        guiContext.mc.font.drawInBatch(
                                annotation.lines().get(line), 0, line * 10,
                                annotation.color(), false, annotation.pose(), this,
                                Font.DisplayMode.NORMAL, 0, 0xf000f0);
                    }
                }
                int memory = 0;
                for (var entry : textBuilders.object2ObjectEntrySet()) {
                    // The slot index advances for every entry, including those that yield no mesh,
                    // so sortQuads gets the same memory that entry's builder wrote into.
                    ByteBufferBuilder bytes = textMemory.get(memory++);
                    MeshData mesh = entry.getValue().build();
                    if (mesh == null) {
                        continue;
                    }
                    RenderType renderType = entry.getKey();
                    if (renderType.sortOnUpload()) {
                        mesh.sortQuads(bytes, RenderSystem.getVertexSorting());
                    }
                    renderType.draw(mesh);
                }
                // Clearing after each layer keeps one layer's text from being drawn with the next
                // one, and lets the next layer reuse text memory from slot 0.
                textBuilders.clear();
                layer.annotations.clear();
            }
        } finally {
            RenderSystem.enableDepthTest();
        }
        // Reset only after all layers are drawn; Layer objects and their memory are kept for the
        // next frame.
        overlaps.clear();
        usedLayers = 0;
    }

    private Layer layer(int index) {
        while (layers.size() <= index) {
            layers.add(new Layer());
        }
        // Records the highest index touched so draw covers every layer that got content this
        // frame.
        usedLayers = Math.max(usedLayers, index + 1);
        return layers.get(index);
    }

    @Override
    public void close() {
        // Releases each layer's block and every text block. layer() and getBuffer allocate new
        // memory if the batch is used again.
        for (Layer layer : layers) {
            layer.memory.close();
        }
        layers.clear();
        textBuilders.clear();
        for (ByteBufferBuilder memory : textMemory) {
            memory.close();
        }
        textMemory.clear();
        overlaps.clear();
        usedLayers = 0;
    }

    /**
     * Computes the axis-aligned screen box of a rectangle under a 2D affine pose, where x' = m00·x
     * + m10·y + m30 and y' = m01·x + m11·y + m31. The minimum and maximum of each term over the
     * two edges give the extremes over all four corners, padded by 1 on each side. Example: a pose
     * that only translates by (10, 20) maps (0,0)-(5,5) to (9,19)-(16,26).
     */
    private static TacticalOverlapLayers.Area area(
            Matrix4f pose,
            float left,
            float top,
            float right,
            float bottom) {
        float pointA = pose.m00() * left;
        float pointB = pose.m00() * right;
        float pointC = pose.m10() * top;
        float pointD = pose.m10() * bottom;
        float pointE = pose.m01() * left;
        float pointF = pose.m01() * right;
        float pointG = pose.m11() * top;
        float pointH = pose.m11() * bottom;
        return new TacticalOverlapLayers.Area(
                Math.min(pointA, pointB) + Math.min(pointC, pointD) + pose.m30() - 1,
                Math.min(pointE, pointF) + Math.min(pointG, pointH) + pose.m31() - 1,
                Math.max(pointA, pointB) + Math.max(pointC, pointD) + pose.m30() + 1,
                Math.max(pointE, pointF) + Math.max(pointG, pointH) + pose.m31() + 1);
    }

    private static final class Layer {
        /**
         * Each layer owns a 1024-byte block for its rectangles.
         */
        private final ByteBufferBuilder memory = new ByteBufferBuilder(1024);
        private final ObjectArrayList<Annotation> annotations =
                new ObjectArrayList<>();
        private @Nullable BufferBuilder rectangles;
    }

    private record Annotation(
            Matrix4f pose,
            ObjectList<FormattedCharSequence> lines,
            int color) {
    }
}
