/*
 * Keeps a client-side overlay of surveyed ore blocks. accept turns each section of an
 * OreSurveyDelta into a static GPU buffer of cube-edge lines, coloured per block state, and
 * records every ore position in ORES. On the AFTER_PARTICLES render stage the buffers are drawn
 * with the ore outline shader, which gets the player's XZ position and the squared scan radius. A
 * ray march from the eye then sets aimed, and label turns aimed into name and distance text.
 * reload only sets a flag; the next render rebuilds every mesh from its stored section with the
 * colour cache emptied.
 */
package com.cyledex.data_energistics.client.render.overlay;

import com.cyledex.data_energistics.client.hud.weapon_platform.preferences.TacticalHudPreferences;
import com.cyledex.data_energistics.client.registry.DEShaders;
import com.cyledex.data_energistics.client.weapon.platform.PlatformClientState;
import com.cyledex.data_energistics.common.weapon.platform.model.HudModule;
import com.cyledex.data_energistics.common.weapon.platform.model.PlatformAbility;
import com.cyledex.data_energistics.common.weapon.platform.prospecting.OreSection;
import com.cyledex.data_energistics.common.weapon.platform.prospecting.OreSurveyDelta;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;

import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

/**
 * Overlay of ore blocks found by the prospecting ability.
 * <p>
 * Each surveyed section is uploaded once into a static VBO of block edges,
 * with a per-vertex colour taken from the block's item sprite. Updates replace
 * whole sections. Drawing passes through the ore outline shader, which is given
 * the scan centre and radius.
 */
@EventBusSubscriber(modid = "data_energistics", value = Dist.CLIENT)
public final class PlatformOreRenderer {
    /** Section key to its uploaded outline mesh. */
    private static final Long2ObjectOpenHashMap<Mesh> MESHES = new Long2ObjectOpenHashMap<>();

    /** Ore block position to block-state id, used for aiming and labels. */
    private static final Long2IntOpenHashMap ORES = new Long2IntOpenHashMap();

    /** Block-state id to pixel-weighted item sprite colour. */
    private static final Int2IntOpenHashMap COLORS = new Int2IntOpenHashMap();

    /**
     * This RenderType is used here only to set up and clear render state around the manual buffer
     * draws. It disables depth testing so outlines show through terrain, and it writes colour but
     * not depth.
     */
    private static final RenderType OUTLINES = RenderType.create("platform_ore_outlines",
            DefaultVertexFormat.POSITION_COLOR,
            VertexFormat.Mode.DEBUG_LINES,
            4096,
            false,
            false,
            RenderType.CompositeState.builder()
                    .setShaderState(new RenderStateShard.ShaderStateShard(DEShaders::getOreOutline))
                    .setTransparencyState(RenderStateShard.TRANSLUCENT_TRANSPARENCY)
                    .setDepthTestState(RenderStateShard.NO_DEPTH_TEST)
                    .setCullState(RenderStateShard.NO_CULL)
                    .setWriteMaskState(RenderStateShard.COLOR_WRITE)
                    .createCompositeState(false));

    /** The surveyed ore block the player is looking at. */
    public static @Nullable BlockPos aimed;
    /** Set on reload; all meshes are rebuilt with fresh colours on the next frame. */
    private static boolean reloadPending;

    /**
     * The twelve edges of a unit cube as pairs of corner indices. A corner index packs x in bit 0,
     * y in bit 1 and z in bit 2, so corner 5 is (1, 0, 1).
     */
    private static final int[][] EDGES = {
            {0, 1}, {0, 2}, {0, 4}, {1, 3}, {1, 5}, {2, 3},
            {2, 6}, {3, 7}, {4, 5}, {4, 6}, {5, 7}, {6, 7}
    };

    /** Apply a survey delta to the coloured overlay. */
    public static void accept(OreSurveyDelta delta) {
        // A reset empties all state first, so the removals and sections that follow act on a blank
        // overlay.
        if (delta.reset()) clear();
        // removed holds section keys, which remove looks up in MESHES.
        for (long absent : delta.removed()) remove(absent);

        for (OreSection section : delta.sections()) {
            // Replacing a section first frees its old buffer and ORES entries. A section with no
            // positions is then simply left removed.
            remove(section.section());
            if (section.positions().isEmpty()) continue;
            BlockPos origin = SectionPos.of(section.section()).origin();
            VertexBuffer buffer = new VertexBuffer(VertexBuffer.Usage.STATIC);
            // The allocator is closed when this block ends, after the upload, so the vertex data
            // then lives only in the GPU buffer.
            try (ByteBufferBuilder allocator = new ByteBufferBuilder(16 * 16 * 16)) {
                BufferBuilder builder = new BufferBuilder(allocator, VertexFormat.Mode.DEBUG_LINES, DefaultVertexFormat.POSITION_COLOR);
                for (int i = 0; i < section.positions().size(); i++) {
                    int encoded = section.positions().getInt(i);
                    int state = section.states().getInt(i);
                    // A position packs x in bits 0-3, z in bits 4-7 and y in bits 8-11. For
                    // example, 0x2A5 gives x=5, z=10, y=2.
                    int x = encoded & 15, z = encoded >> 4 & 15, y = encoded >> 8 & 15;
                    ORES.put(origin.offset(x, y, z).asLong(), state);
                    // The colour is computed once per state id and then served from COLORS.
                    int rgb = color(state);
                    // Each block emits 12 edges of 2 vertices, 24 vertices in all, in
                    // section-local coordinates. Edges shared by neighbouring blocks are emitted
                    // twice.
                    for (int[] edge : EDGES) {
                        for (int corner : edge) {
                            // Alpha is forced to fully opaque whatever the sprite colour.
                            builder.addVertex(x + (corner & 1), y + (corner >> 1 & 1), z + (corner >> 2 & 1))
                                    .setColor(0xff000000 | rgb);
                        }
                    }
                }
                // The positions list was checked as non-empty, so the builder always holds
                // vertices here and buildOrThrow has data to build.
                try (MeshData mesh = builder.buildOrThrow()) {
                    buffer.bind();
                    buffer.upload(mesh);
                }
                VertexBuffer.unbind();
            }
            // The mesh keeps its section so that remove and the reload rebuild can reuse its
            // positions and states.
            MESHES.put(section.section(), new Mesh(section, buffer, origin));
        }
    }

    public static void clear() {
        // GPU buffers are closed before their references are dropped.
        for (Mesh mesh : MESHES.values()) mesh.buffer.close();
        MESHES.clear();
        ORES.clear();
        // Emptying COLORS here makes the next colour lookups read the sprites again, which the
        // reload rebuild relies on.
        COLORS.clear();
        aimed = null;
    }

    private static void remove(long section) {
        Mesh mesh = MESHES.remove(section);
        if (mesh == null) return;
        mesh.buffer.close();
        for (int position : mesh.section.positions()) {
            // Decodes with the same bit layout as accept; offset takes (x, y, z), so y comes from
            // bits 8-11.
            ORES.remove(mesh.origin.offset(position & 15, position >> 8 & 15, position >> 4 & 15).asLong());
        }
    }

    /** Pixel-weighted item-sprite RGB for an ore state. */
    private static int color(int stateId) {
        if (COLORS.containsKey(stateId)) return COLORS.get(stateId);
        BlockState state = Block.stateById(stateId);
        Minecraft client = Minecraft.getInstance();
        // The colour comes from the item model's particle sprite, not from the block texture.
        ItemStack item = new ItemStack(state.getBlock().asItem());
        TextureAtlasSprite sprite = client.getItemRenderer()
                .getModel(item, client.level, client.player, 0)
                .getParticleIcon(ModelData.EMPTY);

        double red = 0;
        double green = 0;
        double blue = 0;
        double weight = 0;
        // Only animation frame 0 of the sprite is sampled.
        for (int u = 0; u < sprite.contents().width(); u++)
            for (int v = 0; v < sprite.contents().height(); v++) {
                int pixel = sprite.getPixelRGBA(0, u, v);
                // Red is read from the low byte, blue from bits 16-23 and alpha from the top byte.
                int alpha = pixel >>> 24;
                int r = pixel & 255;
                int g = pixel >> 8 & 255;
                int b = pixel >> 16 & 255;
                // Saturation is the channel spread, from 0 to 255.
                double saturation = Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b));
                // An opaque grey pixel weighs 255, while an opaque pixel with a spread of 100
                // weighs 255 × 10001. Vivid ore pixels therefore outweigh the grey host stone, and
                // transparent pixels count for nothing.
                double pixelWeight = alpha * (1 + Math.pow(saturation, 2));
                weight += pixelWeight;
                red += r * pixelWeight;
                green += g * pixelWeight;
                blue += b * pixelWeight;
            }
        // If no pixel has any weight, for example a fully transparent sprite, the block's map
        // colour is used. Otherwise the result is packed as 0xRRGGBB.
        int color = weight == 0 ? state.getMapColor(Minecraft.getInstance().level, BlockPos.ZERO).col : (int) (red / weight) << 16 | (int) (green / weight) << 8 | (int) (blue / weight);
        COLORS.put(stateId, color);
        return color;
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        // The rebuild runs before the level checks: it collects the stored sections, clears
        // everything and re-accepts them so colours are recomputed.
        if (reloadPending) {
            reloadPending = false;
            ObjectArrayList<OreSection> sections = new ObjectArrayList<>();
            for (Mesh mesh : MESHES.values()) {
                sections.add(mesh.section());
            }
            clear();
            accept(new OreSurveyDelta(false, sections, new LongArrayList()));
        }
        Minecraft client = Minecraft.getInstance();
        // Without a level or player, leaving the world drops the whole overlay.
        if (client.level == null || client.player == null) {
            if (!MESHES.isEmpty()) clear();
            return;
        }
        if (!PlatformClientState.snapshot.present()) {
            if (!MESHES.isEmpty()) clear();
            return;
        }
        // With the ability inactive or the module hidden, meshes are kept but neither drawn nor
        // aimed at.
        if ((PlatformClientState.snapshot.systems().active() & PlatformAbility.PROSPECTING.flag) == 0 || !TacticalHudPreferences.get(HudModule.ORES).visible()) {
            aimed = null;
            return;
        }

        OUTLINES.setupRenderState();
        try {
            Vec3 camera = event.getCamera().getPosition();
            ShaderInstance shader = DEShaders.getOreOutline();
            int radius = PlatformClientState.snapshot.systems().settings().scanRadius();
            // Only horizontal coordinates go to the shader: the player's X and Z, and the radius
            // squared.
            shader.safeGetUniform("ScanCenter").set((float) client.player.getX(), (float) client.player.getZ());
            shader.safeGetUniform("ScanRadiusSquared").set(radius * radius);
            for (Mesh mesh : MESHES.values()) {
                // A section is skipped when its 16-block box from the origin lies outside the view
                // frustum.
                if (!event.getFrustum().isVisible(new AABB(mesh.origin).expandTowards(16, 16, 16))) continue;
                mesh.buffer.bind();
                // Each mesh sets its own origin uniform before it is drawn.
                shader.safeGetUniform("SectionOrigin").set(mesh.origin.getX(), mesh.origin.getZ());
                // The vertices are section-local, so a copy of the model-view matrix is shifted by
                // origin minus camera. Copying leaves the event's matrix unchanged.
                mesh.buffer.drawWithShader(new Matrix4f(event.getModelViewMatrix()).translate((float) (mesh.origin.getX() - camera.x), (float) (mesh.origin.getY() - camera.y), (float) (mesh.origin.getZ() - camera.z)),
                        event.getProjectionMatrix(), shader);
            }
        } finally {
            // The finally block restores buffer and render state even if a draw throws.
            VertexBuffer.unbind();
            OUTLINES.clearRenderState();
        }

        // Step along the eye ray in half-block increments up to the scan
        // radius and take the first surveyed ore block.
        aimed = null;
        Vec3 from = client.player.getEyePosition();
        Vec3 direction = client.player.getViewVector(1);
        int radius = PlatformClientState.snapshot.systems().settings().scanRadius();
        // With radius 32, samples are taken at 0, 0.5, … 32, which makes 65 points along the ray.
        for (double i = 0; i <= radius; i += 0.5) {
            BlockPos pos = BlockPos.containing(from.add(direction.scale(i)));
            if (ORES.containsKey(pos.asLong())) {
                aimed = pos;
                break;
            }
        }
    }

    public static Component label() {
        Minecraft client = Minecraft.getInstance();
        // Nothing is aimed at, or there is no player, so the label is empty.
        if (aimed == null || client.player == null) return Component.empty();
        var settings = TacticalHudPreferences.get(HudModule.ORES);
        MutableComponent component = Component.empty();
        // Part 1 is the block name and part 2 is the distance; the separator appears only when
        // both are shown.
        if (settings.shows(1))
            component.append(Block.stateById(ORES.get(aimed.asLong())).getBlock().getName());
        if (settings.shows(2)) {
            if (settings.shows(1)) component.append(" \u00b7 ");
            double distance = client.player.getEyePosition().distanceTo(Vec3.atCenterOf(aimed));
            // Locale.ROOT keeps the decimal point a dot, giving text such as "12.3 m" from the eye
            // to the block centre.
            component.append(String.format(Locale.ROOT, "%.1f m", distance));
        }
        return component;
    }

    public static void reload() {
        // The flag is set through the client executor, and the next render pass consumes it.
        Minecraft.getInstance().execute(() -> reloadPending = true);
    }

    private record Mesh(OreSection section, VertexBuffer buffer, BlockPos origin) {
    }
}
