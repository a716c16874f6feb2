/*
 * Records what a renderer emits into per-render-type vertex buffers once, then replays them later.
 * The constructor gives the renderer a MultiBufferSource whose consumers undo the current pose, so
 * vertices are stored in the object's local space. Each non-empty buffer is uploaded to a static
 * GPU buffer, together with frozen copies of the textures and the texture matrix its render type
 * sets up. draw applies a new pose and the capture-time game time, restoring texture and matrix
 * state after each layer. After close, draw has nothing to draw.
 */
package com.cyledex.data_energistics.client.render.domain;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormatElement;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.Reference2ObjectLinkedOpenHashMap;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

final class FrozenGeometry implements AutoCloseable {
    /**
     * One render type's uploaded vertices, frozen texture ids for units 0 and 1 (0 meaning none),
     * and the texture matrix at capture.
     */
    private record Layer(
            RenderType type,
            VertexBuffer vertices,
            int texture,
            int secondTexture,
            Matrix4f textureMatrix
    ) {
    }

    private final ObjectArrayList<Layer> layers = new ObjectArrayList<>();
    /**
     * Read at construction; every draw sets GAME_TIME to it so time-driven shaders show the
     * captured moment.
     */
    private final float shaderTime = RenderSystem.getShaderGameTime();

    FrozenGeometry(PoseStack poses, FrozenMaterialFrames materials, Consumer<MultiBufferSource> renderer) {
        // Inverting the pose stores vertices relative to the capture pose. If the pose translates
        // by (5,0,0) and the renderer emits (6,1,0), the stored vertex is (1,1,0); a later draw
        // with translation (7,0,0) places it at (8,1,0).
        Matrix4f inversePose = new Matrix4f(poses.last().pose()).invert();
        Matrix3f inverseNormal = new Matrix3f(poses.last().normal()).invert();
        // A linked map keeps render types in first-request order, so layers replay in the order
        // the renderer used them.
        Reference2ObjectLinkedOpenHashMap<RenderType, Capture> buffers = new Reference2ObjectLinkedOpenHashMap<>();
        try {
            // Repeated requests for one render type reuse the same capture.
            renderer.accept(type -> buffers.computeIfAbsent(type, key -> new Capture(type, inversePose, inverseNormal)).consumer);
            for (var iterator = buffers.reference2ObjectEntrySet().iterator(); iterator.hasNext(); ) {
                var entry = iterator.next();
                MeshData mesh = entry.getValue().builder.build();
                // build yields null for a buffer that got no vertices, and such types get no
                // layer.
                if (mesh == null) {
                    continue;
                }
                RenderType type = entry.getKey();
                VertexBuffer vertices = new VertexBuffer(VertexBuffer.Usage.STATIC);
                boolean captured = false;
                // Setting up the render state binds the type's textures and texture matrix, so the
                // reads below see what the type would draw with; materials.texture then copies
                // them.
                type.setupRenderState();
                try {
                    vertices.bind();
                    vertices.upload(mesh);
                    // Only the end portal and end gateway types get a unit 1 copy; the 0 left for
                    // others tells draw to leave unit 1 alone.
                    int second = type == RenderType.endPortal() || type == RenderType.endGateway()
                            ? materials.texture(RenderSystem.getShaderTexture(1))
                            : 0;
                    layers.add(new Layer(
                            type,
                            vertices,
                            materials.texture(RenderSystem.getShaderTexture(0)),
                            second,
                            new Matrix4f(RenderSystem.getTextureMatrix())));
                    captured = true;
                } finally {
                    // If the upload or a texture copy throws, this buffer is freed here; layers
                    // added earlier are freed by the outer catch.
                    if (!captured) vertices.close();
                    VertexBuffer.unbind();
                    type.clearRenderState();
                }
            }
        } catch (RuntimeException failure) {
            // Frees the layers already uploaded before rethrowing.
            close();
            throw failure;
        } finally {
            // Every capture's CPU memory is freed whether or not construction succeeded; uploaded
            // data already lives on the GPU.
            buffers.values().forEach(capture -> capture.memory.close());
        }
    }

    void draw(PoseStack poses) {
        // With the inverse pose applied at capture, multiplying by the new pose places the
        // geometry where the object is now.
        Matrix4f matrix = new Matrix4f(RenderSystem.getModelViewMatrix()).mul(poses.last().pose());
        for (Layer layer : layers) {
            layer.type.setupRenderState();
            // Saved after setupRenderState, so the finally restores what the render type bound
            // before clearRenderState unwinds it.
            int original = RenderSystem.getShaderTexture(0);
            int secondOriginal = RenderSystem.getShaderTexture(1);
            Matrix4f textureMatrix = new Matrix4f(RenderSystem.getTextureMatrix());
            try {
                RenderSystem.setShaderTexture(0, layer.texture);
                if (layer.secondTexture != 0) RenderSystem.setShaderTexture(1, layer.secondTexture);
                RenderSystem.setTextureMatrix(layer.textureMatrix);
                ShaderInstance shader = RenderSystem.getShader();
                shader.setDefaultUniforms(layer.type.mode(), matrix, RenderSystem.getProjectionMatrix(),
                        Minecraft.getInstance().getWindow());
                if (shader.GAME_TIME != null) {
                    shader.GAME_TIME.set(shaderTime);
                }
                layer.vertices.bind();
                shader.apply();
                layer.vertices.draw();
                shader.clear();
            } finally {
                VertexBuffer.unbind();
                RenderSystem.setShaderTexture(0, original);
                RenderSystem.setShaderTexture(1, secondOriginal);
                RenderSystem.setTextureMatrix(textureMatrix);
                layer.type.clearRenderState();
            }
        }
    }

    @Override
    public void close() {
        layers.forEach(layer -> layer.vertices.close());
        layers.clear();
    }

    /**
     * CPU-side buffer for one render type during construction. Its memory is closed by the
     * constructor's finally.
     */
    private static final class Capture {
        private final ByteBufferBuilder memory;
        private final BufferBuilder builder;
        private final VertexConsumer consumer;

        private Capture(RenderType type, Matrix4f inversePose, Matrix3f inverseNormal) {
            this.memory = new ByteBufferBuilder(type.bufferSize());
            this.builder = new BufferBuilder(memory, type.mode(), type.format());
            this.consumer = new VertexConsumer() {
                private final Vector3f vector = new Vector3f();

                @Override
                public VertexConsumer addVertex(float x, float y, float z) {
                    inversePose.transformPosition(x, y, z, vector);
                    builder.addVertex(vector.x, vector.y, vector.z);
                    return this;
                }

                // Colour, UV and misc data pass through unchanged; only positions and normals are
                // rewritten.
                @Override
                public VertexConsumer setColor(int red, int green, int blue, int alpha) {
                    builder.setColor(red, green, blue, alpha);
                    return this;
                }

                @Override
                public VertexConsumer setUv(float u, float v) {
                    builder.setUv(u, v);
                    return this;
                }

                public VertexConsumer setUv1(int u, int v) {
                    builder.setUv1(u, v);
                    return this;
                }

                public VertexConsumer setUv2(int u, int v) {
                    builder.setUv2(u, v);
                    return this;
                }

                @Override
                public VertexConsumer setNormal(float x, float y, float z) {
                    // Normalized after the inverse transform because the inverse normal matrix may
                    // scale the vector.
                    inverseNormal.transform(x, y, z, vector).normalize();
                    builder.setNormal(vector.x, vector.y, vector.z);
                    return this;
                }

                public VertexConsumer misc(VertexFormatElement element, int... data) {
                    builder.misc(element, data);
                    return this;
                }
            };
        }
    }
}
