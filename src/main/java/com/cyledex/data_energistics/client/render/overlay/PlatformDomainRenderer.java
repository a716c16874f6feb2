/*
 * Draws the boundaries of client-known stasis domains as translucent flowing surfaces each frame,
 * after particles. A static map caches one GPU mesh per domain; each frame drops meshes whose
 * domain is gone or in another dimension, rebuilds stale ones and draws the visible ones relative
 * to the camera with the domain flow shader. clear releases all meshes and can be called from any
 * thread.
 */
package com.cyledex.data_energistics.client.render.overlay;

import com.cyledex.data_energistics.client.registry.DEShaders;
import com.cyledex.data_energistics.client.render.domain.DomainBoundaryMesh;
import com.cyledex.data_energistics.client.weapon.platform.DomainClientState;
import com.cyledex.data_energistics.common.weapon.platform.domain.StasisDomain;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

@EventBusSubscriber(value = Dist.CLIENT, modid = "data_energistics")
public final class PlatformDomainRenderer {
    /**
     * Every path that removes an entry closes its mesh first.
     */
    private static final Object2ObjectOpenHashMap<StasisDomain, DomainBoundaryMesh> MESHES =
        new Object2ObjectOpenHashMap<>();

    /**
     * Used only for its render state: translucent blending, no face culling, colour writes without
     * depth writes, into the item-entity target; drawing goes through each mesh's own vertex
     * buffer.
     */
    private static final RenderType FLOW = RenderType.create(
        "platform_domain_flow",
        DefaultVertexFormat.POSITION_TEX_COLOR,
        VertexFormat.Mode.QUADS,
        65_536,
        false,
        false,
        RenderType.CompositeState.builder()
            .setShaderState(new RenderStateShard.ShaderStateShard(DEShaders::getDomainFlow))
            .setTransparencyState(RenderStateShard.TRANSLUCENT_TRANSPARENCY)
            .setCullState(RenderStateShard.NO_CULL)
            .setOutputState(RenderStateShard.ITEM_ENTITY_TARGET)
            .setWriteMaskState(RenderStateShard.COLOR_WRITE)
            .createCompositeState(false)
    );

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;

        Minecraft client = Minecraft.getInstance();
        // Without a level the known domain set is cleared and nothing is drawn; cached meshes
        // remain until the next frame with a level or a call to clear.
        if (client.level == null) {
            DomainClientState.clear();
            return;
        }

        // Pruning runs before the empty check so meshes of vanished domains are freed even when
        // none remain.
        MESHES.object2ObjectEntrySet().removeIf(entry -> {
            if (entry.getKey().dimension() == client.level.dimension()
                && DomainClientState.domains.contains(entry.getKey())) return false;
            entry.getValue().close();
            return true;
        });
        if (DomainClientState.domains.isEmpty()) return;

        Vec3 camera = event.getCamera().getPosition();
        ShaderInstance shader = DEShaders.getDomainFlow();
        // FlowTime is in seconds, wrapped every 24000 ticks so it stays below 1200 and keeps float
        // precision.
        shader.safeGetUniform("FlowTime").set(
            (client.level.getGameTime() % 24_000L
                + event.getPartialTick().getGameTimeDeltaPartialTick(false)) / 20.0F
        );
        // The state is set once for all domains; the finally block always unbinds the buffer and
        // clears the state, even if a draw throws.
        FLOW.setupRenderState();
        try {
            for (StasisDomain domain : DomainClientState.domains) {
                if (domain.dimension() != client.level.dimension()) continue;
                DomainBoundaryMesh mesh = MESHES.get(domain);
                // A mesh that no longer matches the level is closed and rebuilt in this same
                // frame.
                if (mesh != null && !mesh.current(client.level)) {
                    mesh.close();
                    MESHES.remove(domain);
                    mesh = null;
                }
                if (mesh == null) {
                    mesh = new DomainBoundaryMesh(client.level, domain);
                    MESHES.put(domain, mesh);
                }
                // Empty meshes stay cached but are not drawn, nor are those outside the view
                // frustum.
                if (mesh.empty() || !event.getFrustum().isVisible(mesh.bounds())) continue;
                Vec3 origin = mesh.origin();
                mesh.vertices().bind();
                // Offsetting by origin minus camera keeps the translation small, so float matrices
                // do not lose precision far from the world origin.
                mesh.vertices().drawWithShader(
                    new Matrix4f(event.getModelViewMatrix()).translate(
                        (float)(origin.x - camera.x),
                        (float)(origin.y - camera.y),
                        (float)(origin.z - camera.z)
                    ),
                    event.getProjectionMatrix(),
                    shader
                );
            }
        } finally {
            VertexBuffer.unbind();
            FLOW.clearRenderState();
        }
    }

    /**
     * GPU buffers have to be freed on the render thread, so calls from other threads are requeued
     * onto the client's executor.
     */
    public static void clear() {
        if (!RenderSystem.isOnRenderThread()) {
            Minecraft.getInstance().execute(PlatformDomainRenderer::clear);
            return;
        }
        for (DomainBoundaryMesh mesh : MESHES.values()) mesh.close();
        MESHES.clear();
    }
}
