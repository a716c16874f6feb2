// Stand-in for Minecraft's RenderStateShard: one named piece of GL state (shader, transparency, depth test, culling,
// write mask, line width, layering, output target) that a render type sets up and clears. No GL state is touched here.
// The shards the mod names are public, as the mod's access transformer makes them.
package net.minecraft.client.renderer;

import java.util.OptionalDouble;
import java.util.function.Supplier;

import org.jspecify.annotations.Nullable;

public abstract class RenderStateShard {
    public static final TransparencyStateShard TRANSLUCENT_TRANSPARENCY = new TransparencyStateShard("translucent_transparency");
    public static final DepthTestStateShard NO_DEPTH_TEST = new DepthTestStateShard("always");
    public static final CullStateShard NO_CULL = new CullStateShard("no_cull");
    public static final WriteMaskStateShard COLOR_WRITE = new WriteMaskStateShard("color_write");
    public static final WriteMaskStateShard COLOR_DEPTH_WRITE = new WriteMaskStateShard("color_depth_write");
    public static final ShaderStateShard POSITION_COLOR_SHADER = new ShaderStateShard(() -> null);
    public static final ShaderStateShard RENDERTYPE_LINES_SHADER = new ShaderStateShard(() -> null);
    public static final LayeringStateShard VIEW_OFFSET_Z_LAYERING = new LayeringStateShard("view_offset_z_layering");
    public static final OutputStateShard ITEM_ENTITY_TARGET = new OutputStateShard("item_entity_target");

    protected final String name;
    private final Runnable setupState;
    private final Runnable clearState;

    public RenderStateShard(String name, Runnable setupState, Runnable clearState) {
        this.name = name;
        this.setupState = setupState;
        this.clearState = clearState;
    }

    public void setupRenderState() {
        setupState.run();
    }

    public void clearRenderState() {
        clearState.run();
    }

    @Override
    public String toString() {
        return name;
    }

    private static final Runnable NOTHING = () -> {
    };

    public static class TransparencyStateShard extends RenderStateShard {
        public TransparencyStateShard(String name) {
            super(name, NOTHING, NOTHING);
        }
    }

    public static class DepthTestStateShard extends RenderStateShard {
        public DepthTestStateShard(String name) {
            super(name, NOTHING, NOTHING);
        }
    }

    public static class CullStateShard extends RenderStateShard {
        public CullStateShard(String name) {
            super(name, NOTHING, NOTHING);
        }
    }

    public static class WriteMaskStateShard extends RenderStateShard {
        public WriteMaskStateShard(String name) {
            super(name, NOTHING, NOTHING);
        }
    }

    public static class LayeringStateShard extends RenderStateShard {
        public LayeringStateShard(String name) {
            super(name, NOTHING, NOTHING);
        }
    }

    public static class OutputStateShard extends RenderStateShard {
        public OutputStateShard(String name) {
            super(name, NOTHING, NOTHING);
        }
    }

    /** The shader is looked up when the state is set up, so a shader loaded later is found. */
    public static class ShaderStateShard extends RenderStateShard {
        /**
         * The supplier is dropped and never called here, so no shader is ever looked up; Minecraft
         * keeps it and hands it to RenderSystem.setShader during setup.
         */
        public ShaderStateShard(Supplier<@Nullable ShaderInstance> shader) {
            super("shader", NOTHING, NOTHING);
        }
    }

    public static class LineStateShard extends RenderStateShard {
        /**
         * The width is ignored here; Minecraft's line shard sets RenderSystem.lineWidth from it
         * during setup.
         */
        public LineStateShard(OptionalDouble width) {
            super("line_width", NOTHING, NOTHING);
        }
    }
}
