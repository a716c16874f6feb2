/*
 * Caches frozen render state for entities, flames, block entities and chunks inside a stasis
 * domain, so each one is drawn from geometry and textures captured once rather than from live
 * state. The per-object methods look up the covering domain and capture a FrozenGeometry the first
 * time they see an object, using that domain's shared texture copies. Later calls replay the
 * capture with the current pose. The chunk overloads swap in frozen textures, plus either a
 * shader's game time or a program's clock uniforms, around the caller's draw, then restore the
 * live values. retain prunes entries that are no longer frozen or loaded and frees domain frames
 * nothing references; clear drops everything on the render thread.
 */
package com.cyledex.data_energistics.client.render.domain;

import com.cyledex.data_energistics.client.weapon.platform.DomainClientState;
import com.cyledex.data_energistics.common.weapon.platform.domain.DomainStasis;
import com.cyledex.data_energistics.common.weapon.platform.domain.StasisDomain;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;
import it.unimi.dsi.fastutil.objects.Reference2ObjectOpenHashMap;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;

public final class DomainRenderCache {
    /**
     * Pairs a capture with the domain that covered the object when it was captured; retain counts
     * that domain as still in use.
     */
    private record ObjectFrame(StasisDomain domain, FrozenGeometry geometry) {
    }

    /**
     * Per-domain state shared by every object and chunk in the domain: texture copies, the shader
     * game time read when the domain was first seen, and uniform snapshots per GL program.
     */
    private record DomainFrame(FrozenMaterialFrames materials, float shaderTime, FrozenProgramClock programClock) {
    }

    /**
     * Keyed by object identity rather than equals, so each instance owns one capture. Flames have
     * their own map, so one entity can hold both a body capture and a flame capture.
     */
    private static final Reference2ObjectOpenHashMap<Entity, ObjectFrame> ENTITIES = new Reference2ObjectOpenHashMap<>();
    private static final Reference2ObjectOpenHashMap<Entity, ObjectFrame> FLAMES = new Reference2ObjectOpenHashMap<>();
    private static final Reference2ObjectOpenHashMap<BlockEntity, ObjectFrame> BLOCK_ENTITIES = new Reference2ObjectOpenHashMap<>();
    private static final Object2ObjectOpenHashMap<StasisDomain, DomainFrame> DOMAINS = new Object2ObjectOpenHashMap<>();
    /**
     * Packed chunk position mapped to the first domain recorded for it; that domain wins until
     * retain removes the entry.
     */
    private static final Long2ObjectOpenHashMap<StasisDomain> CHUNKS = new Long2ObjectOpenHashMap<>();

    private DomainRenderCache() {
    }

    /**
     * Throws if no domain covers the entity. The renderer runs only on the first call; later calls
     * ignore it and only re-place the stored geometry with the given pose, even if the covering
     * domain has since changed.
     */
    public static void entity(Entity entity, PoseStack poses, Consumer<MultiBufferSource> renderer) {
        StasisDomain domain = DomainClientState.covering(entity.level(), entity.chunkPosition().toLong(), entity);
        if (domain == null) throw new IllegalStateException("Unfrozen entity submitted to domain cache");
        ObjectFrame frame = ENTITIES.get(entity);
        if (frame == null) {
            frame = new ObjectFrame(domain, new FrozenGeometry(poses, materials(domain).materials, renderer));
            ENTITIES.put(entity, frame);
        }
        frame.geometry.draw(poses);
    }

    public static void blockEntity(BlockEntity entity, PoseStack poses, Consumer<MultiBufferSource> renderer) {
        // Block entities pass null as the last argument to covering, where the entity paths pass
        // the entity itself.
        StasisDomain domain = DomainClientState.covering(entity.getLevel(), ChunkPos.asLong(entity.getBlockPos()), null);
        if (domain == null) throw new IllegalStateException("Unfrozen block entity submitted to domain cache");
        ObjectFrame frame = BLOCK_ENTITIES.get(entity);
        if (frame == null) {
            frame = new ObjectFrame(domain, new FrozenGeometry(poses, materials(domain).materials, renderer));
            BLOCK_ENTITIES.put(entity, frame);
        }
        frame.geometry.draw(poses);
    }

    public static void flame(Entity entity, PoseStack poses, Consumer<MultiBufferSource> renderer) {
        StasisDomain domain = DomainClientState.covering(entity.level(), entity.chunkPosition().toLong(), entity);
        if (domain == null) throw new IllegalStateException("Unfrozen flame submitted to domain cache");
        ObjectFrame frame = FLAMES.get(entity);
        if (frame == null) {
            frame = new ObjectFrame(domain, new FrozenGeometry(poses, materials(domain).materials, renderer));
            FLAMES.put(entity, frame);
        }
        frame.geometry.draw(poses);
    }

    /**
     * On first use, texture(live) copies whatever sampler 0 currently holds into the domain's
     * frozen set, keyed by the live id. The finally restores the sampler and the live game time
     * even if draw throws, and applies the shader again so later draws see live values.
     */
    public static void chunk(long chunk, StasisDomain domain, ShaderInstance shader, Runnable draw) {
        DomainFrame frame = materials(retainChunk(chunk, domain));
        int live = RenderSystem.getShaderTexture(0);
        shader.setSampler("Sampler0", frame.materials.texture(live));
        if (shader.GAME_TIME != null) shader.GAME_TIME.set(frame.shaderTime);
        shader.apply();
        try {
            draw.run();
        } finally {
            shader.setSampler("Sampler0", live);
            if (shader.GAME_TIME != null) shader.GAME_TIME.set(RenderSystem.getShaderGameTime());
            shader.apply();
        }
    }

    /**
     * Variant for callers without a ShaderInstance: it works on raw GL state on texture unit 0 and
     * saves the active unit so the caller's unit selection survives.
     */
    public static void chunk(long chunk, StasisDomain domain, Runnable draw) {
        DomainFrame frame = materials(retainChunk(chunk, domain));
        int activeTexture = GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE);
        GlStateManager._activeTexture(GL13.GL_TEXTURE0);
        int live = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        try {
            GlStateManager._bindTexture(frame.materials.texture(live));
            // Freezes the time uniforms of whichever program is current while the chunk draws.
            frame.programClock.draw(draw);
        } finally {
            // The live texture must be rebound while unit 0 is still active, before the saved unit
            // is restored.
            GlStateManager._bindTexture(live);
            GlStateManager._activeTexture(activeTexture);
        }
    }

    /**
     * Returns the domain already stored for the chunk if there is one. If the chunk was first
     * recorded with domain A, a later call with B still returns A.
     */
    public static StasisDomain retainChunk(long chunk, StasisDomain domain) {
        return CHUNKS.computeIfAbsent(chunk, ignored -> domain);
    }

    /**
     * Created lazily. The game time read here becomes the frozen time for every chunk of the
     * domain.
     */
    private static DomainFrame materials(StasisDomain domain) {
        return DOMAINS.computeIfAbsent(domain, ignored -> new DomainFrame(
                new FrozenMaterialFrames(), RenderSystem.getShaderGameTime(), new FrozenProgramClock()));
    }

    /**
     * The domain sweep must run last, because it keeps every domain still referenced by the
     * entries that survive the earlier sweeps.
     */
    public static void retain() {
        // May be null when no world is loaded; then every chunk entry goes, and so does every
        // object whose level is non-null.
        ClientLevel level = Minecraft.getInstance().level;
        FLAMES.reference2ObjectEntrySet().removeIf(entry -> {
            // GPU buffers are closed before the entry is dropped, since nothing else holds them.
            if (entry.getKey().isRemoved() || entry.getKey().level() != level || !DomainStasis.frozen(entry.getKey())) {
                entry.getValue().geometry.close();
                return true;
            }
            return false;
        });
        ENTITIES.reference2ObjectEntrySet().removeIf(entry -> {
            if (entry.getKey().isRemoved() || entry.getKey().level() != level || !DomainStasis.frozen(entry.getKey())) {
                entry.getValue().geometry.close();
                return true;
            }
            return false;
        });
        BLOCK_ENTITIES.reference2ObjectEntrySet().removeIf(entry -> {
            BlockEntity entity = entry.getKey();
            // The null check comes before frozen so it is never called with a missing level.
            if (entity.isRemoved() || entity.getLevel() == null || entity.getLevel() != level
                    || !DomainStasis.frozen(entity.getLevel(), entity.getBlockPos())) {
                entry.getValue().geometry.close();
                return true;
            }
            return false;
        });
        // Chunk entries hold no GPU resources, so removing them needs no close.
        CHUNKS.long2ObjectEntrySet().removeIf(entry -> level == null
                || entry.getValue().dimension() != level.dimension()
                || !DomainClientState.frozen(level, entry.getLongKey())
                || !level.hasChunk(ChunkPos.getX(entry.getLongKey()), ChunkPos.getZ(entry.getLongKey())));

        // Active domains plus any domain still referenced by surviving entries, so a domain that
        // has ended keeps its textures while a cached object or chunk still uses it.
        ObjectOpenHashSet<StasisDomain> retained = new ObjectOpenHashSet<>(DomainClientState.domains);
        retained.addAll(CHUNKS.values());
        ENTITIES.values().forEach(frame -> retained.add(frame.domain));
        FLAMES.values().forEach(frame -> retained.add(frame.domain));
        BLOCK_ENTITIES.values().forEach(frame -> retained.add(frame.domain));
        DOMAINS.object2ObjectEntrySet().removeIf(entry -> {
            if (retained.contains(entry.getKey())) {
                return false;
            }
            // Releases the texture copies; the program clock holds only uniform values and needs
            // no release.
            entry.getValue().materials.close();
            return true;
        });
    }

    /**
     * Closing GL objects must happen on the render thread (FrozenMaterialFrames.close asserts
     * this), so calls from other threads are re-queued onto the client executor.
     */
    public static void clear() {
        if (!RenderSystem.isOnRenderThread()) {
            Minecraft.getInstance().execute(DomainRenderCache::clear);
            return;
        }
        // All captures are closed before the maps are emptied so no GPU buffer is lost.
        ENTITIES.values().forEach(frame -> frame.geometry.close());
        FLAMES.values().forEach(frame -> frame.geometry.close());
        BLOCK_ENTITIES.values().forEach(frame -> frame.geometry.close());
        DOMAINS.values().forEach(frame -> frame.materials.close());
        ENTITIES.clear();
        FLAMES.clear();
        BLOCK_ENTITIES.clear();
        CHUNKS.clear();
        DOMAINS.clear();
    }
}
