// Stand-in for Minecraft's RenderType: a named way of drawing (vertex format, mode and render state); nothing is drawn.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class RenderType extends RenderStateShard {
    private static final RenderType GUI_OVERLAY = new RenderType("gui_overlay");
    private static final RenderType LIGHTNING = new RenderType("lightning");
    private static final RenderType SOLID = new RenderType("solid");
    private static final RenderType LINES = new RenderType("lines");
    private static final RenderType TRANSLUCENT = new RenderType("translucent");

    private static final RenderType GUI = new RenderType("gui", DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, 786432, false);
    private static final RenderType END_PORTAL = new RenderType("end_portal", DefaultVertexFormat.POSITION, VertexFormat.Mode.QUADS, 1536, false);
    private static final RenderType END_GATEWAY = new RenderType("end_gateway", DefaultVertexFormat.POSITION, VertexFormat.Mode.QUADS, 1536, false);

    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final int bufferSize;
    private final boolean sortOnUpload;

    protected RenderType(String name) {
        // Every type made by name alone gets POSITION_COLOR quads with 1536 bytes and no sorting,
        // so solid(), lines(), translucent() and the entity types all report that; in Minecraft
        // they differ, for example lines() uses POSITION_COLOR_NORMAL in LINES mode and
        // translucent() sorts on upload.
        this(name, DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, 1536, false);
    }

    private RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean sortOnUpload) {
        super(name, () -> {
        }, () -> {
        });
        this.format = format;
        this.mode = mode;
        this.bufferSize = bufferSize;
        this.sortOnUpload = sortOnUpload;
    }

    public static RenderType gui() {
        return GUI;
    }

    public static RenderType endPortal() {
        return END_PORTAL;
    }

    public static RenderType endGateway() {
        return END_GATEWAY;
    }

    public int bufferSize() {
        return bufferSize;
    }

    public VertexFormat format() {
        return format;
    }

    public VertexFormat.Mode mode() {
        return mode;
    }

    public boolean sortOnUpload() {
        return sortOnUpload;
    }

    /** Draws the mesh in this render state and frees it; nothing is drawn here. */
    public void draw(MeshData mesh) {
        mesh.close();
    }

    public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, CompositeState state) {
        return create(name, format, mode, bufferSize, false, false, state);
    }

    public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
            boolean sortOnUpload, CompositeState state) {
        // The CompositeState and affectsCrumbling are dropped here, so a made type carries no
        // render state; Minecraft keeps the state and sets it up and clears it around each draw.
        return new RenderType(name, format, mode, bufferSize, sortOnUpload);
    }

    public static RenderType guiOverlay() {
        return GUI_OVERLAY;
    }

    public static RenderType lightning() {
        return LIGHTNING;
    }

    public static RenderType solid() {
        return SOLID;
    }

    public static RenderType lines() {
        return LINES;
    }

    public static RenderType translucent() {
        return TRANSLUCENT;
    }

    public static RenderType entitySolid(ResourceLocation texture) {
        return new RenderType("entity_solid[" + texture + "]");
    }

    public static RenderType entityCutout(ResourceLocation texture) {
        return new RenderType("entity_cutout[" + texture + "]");
    }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return new RenderType("entity_cutout_no_cull[" + texture + "]");
    }

    public static RenderType entityTranslucent(ResourceLocation texture) {
        return new RenderType("entity_translucent[" + texture + "]");
    }

    public static RenderType entityTranslucentEmissive(ResourceLocation texture) {
        return new RenderType("entity_translucent_emissive[" + texture + "]");
    }

    /** Stand-in only: the entity layer drawing what chunkType draws in chunks (used by RenderTypeHelper). */
    public static RenderType entityFor(RenderType chunkType) {
        return new RenderType("entity_" + chunkType.name);
    }

    /** The render state pieces of a made render type. */
    public static final class CompositeState {
        private final Map<String, RenderStateShard> shards;
        private final boolean outline;

        private CompositeState(Map<String, RenderStateShard> shards, boolean outline) {
            this.shards = Map.copyOf(shards);
            this.outline = outline;
        }

        public static CompositeStateBuilder builder() {
            return new CompositeStateBuilder();
        }

        /** Builds a composite state; a piece left unset keeps the default. */
        public static final class CompositeStateBuilder {
            private final Map<String, RenderStateShard> shards = new LinkedHashMap<>();

            private CompositeStateBuilder set(String piece, RenderStateShard shard) {
                shards.put(piece, shard);
                return this;
            }

            public CompositeStateBuilder setShaderState(RenderStateShard.ShaderStateShard shard) {
                return set("shader", shard);
            }

            public CompositeStateBuilder setTransparencyState(RenderStateShard.TransparencyStateShard shard) {
                return set("transparency", shard);
            }

            public CompositeStateBuilder setDepthTestState(RenderStateShard.DepthTestStateShard shard) {
                return set("depth_test", shard);
            }

            public CompositeStateBuilder setCullState(RenderStateShard.CullStateShard shard) {
                return set("cull", shard);
            }

            public CompositeStateBuilder setWriteMaskState(RenderStateShard.WriteMaskStateShard shard) {
                return set("write_mask", shard);
            }

            public CompositeStateBuilder setLineState(RenderStateShard.LineStateShard shard) {
                return set("line", shard);
            }

            public CompositeStateBuilder setLayeringState(RenderStateShard.LayeringStateShard shard) {
                return set("layering", shard);
            }

            public CompositeStateBuilder setOutputState(RenderStateShard.OutputStateShard shard) {
                return set("output", shard);
            }

            public CompositeState createCompositeState(boolean outline) {
                return new CompositeState(shards, outline);
            }
        }
    }

    @Override
    public boolean equals(Object other) {
        // Equality by name stands in for identity: each entitySolid-style call here builds a new
        // object, while Minecraft caches one instance per texture and compares render types by
        // identity, so equal names still mean the same type in both.
        return other instanceof RenderType type && type.name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
