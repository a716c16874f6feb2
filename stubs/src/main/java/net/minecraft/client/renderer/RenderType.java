// Stand-in for Minecraft's RenderType: a named way of drawing (vertex format, primitive mode, buffer size and render
// state); nothing is drawn.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

public class RenderType extends RenderStateShard {
    private static final RenderType GUI_OVERLAY = new RenderType("gui_overlay");
    private static final RenderType LIGHTNING = new RenderType("lightning");
    private static final RenderType SOLID = new RenderType("solid");
    private static final RenderType LINES = new RenderType("lines");
    private static final RenderType TRANSLUCENT = new RenderType("translucent");

    private static final RenderType GUI = new RenderType("gui");
    private static final RenderType END_PORTAL = new RenderType("end_portal");
    private static final RenderType END_GATEWAY = new RenderType("end_gateway");

    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final int bufferSize;
    private final boolean sortOnUpload;
    private final List<RenderStateShard> states;

    protected RenderType(String name) {
        this(name, DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, 256, false, List.of());
    }

    private RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean sortOnUpload,
                       List<RenderStateShard> states) {
        super(name);
        this.format = format;
        this.mode = mode;
        this.bufferSize = bufferSize;
        this.sortOnUpload = sortOnUpload;
        this.states = states;
    }

    public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                    CompositeState state) {
        return create(name, format, mode, bufferSize, false, false, state);
    }

    public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                    boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new RenderType(name, format, mode, bufferSize, sortOnUpload, state.states);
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

    @Override
    public void setupRenderState() {
        states.forEach(RenderStateShard::setupRenderState);
    }

    @Override
    public void clearRenderState() {
        states.forEach(RenderStateShard::clearRenderState);
    }

    public VertexFormat format() {
        return format;
    }

    public VertexFormat.Mode mode() {
        return mode;
    }

    public int bufferSize() {
        return bufferSize;
    }

    public boolean sortOnUpload() {
        return sortOnUpload;
    }

    /** Sets the state up, draws the mesh and clears the state; the stand-in only closes the mesh. */
    public void draw(MeshData mesh) {
        setupRenderState();
        mesh.close();
        clearRenderState();
    }

    /** The render state shards a render type switches, built once. */
    public static final class CompositeState {
        private final List<RenderStateShard> states;

        private CompositeState(List<RenderStateShard> states) {
            this.states = List.copyOf(states);
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            private final List<RenderStateShard> states = new ArrayList<>();

            private Builder with(RenderStateShard state) {
                states.add(state);
                return this;
            }

            public Builder setShaderState(RenderStateShard.ShaderStateShard state) {
                return with(state);
            }

            public Builder setTransparencyState(RenderStateShard.TransparencyStateShard state) {
                return with(state);
            }

            public Builder setCullState(RenderStateShard.CullStateShard state) {
                return with(state);
            }

            public Builder setOutputState(RenderStateShard.OutputStateShard state) {
                return with(state);
            }

            public Builder setWriteMaskState(RenderStateShard.WriteMaskStateShard state) {
                return with(state);
            }

            public Builder setDepthTestState(RenderStateShard.DepthTestStateShard state) {
                return with(state);
            }

            public Builder setLayeringState(RenderStateShard.LayeringStateShard state) {
                return with(state);
            }

            public Builder setLineState(RenderStateShard.LineStateShard state) {
                return with(state);
            }

            public CompositeState createCompositeState(boolean outline) {
                return new CompositeState(states);
            }
        }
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

    /** Stand-in only: the entity layer drawing what chunkType draws in chunks (used by RenderTypeHelper). */
    public static RenderType entityFor(RenderType chunkType) {
        return new RenderType("entity_" + chunkType.name);
    }

    @Override
    public boolean equals(Object other) {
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
