// Stand-in for Minecraft's ShaderInstance: a core shader program read from shaders/core/<name>.json of its namespace,
// with the uniforms the json declares; the stand-in checks that the vertex and fragment sources it names exist and
// compiles nothing.
package net.minecraft.client.renderer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.shaders.AbstractUniform;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

public class ShaderInstance implements AutoCloseable {
    private static final AbstractUniform DUMMY_UNIFORM = new AbstractUniform();
    private final String name;
    private final VertexFormat vertexFormat;
    private final Map<String, Uniform> uniforms = new LinkedHashMap<>();
    private final Map<String, Object> samplers = new LinkedHashMap<>();
    public @Nullable Uniform GAME_TIME;

    public ShaderInstance(ResourceProvider provider, ResourceLocation id, VertexFormat vertexFormat) throws IOException {
        this.name = id.toString();
        this.vertexFormat = vertexFormat;
        JsonObject json;
        try (Reader reader = provider.getResourceOrThrow(id.withPath("shaders/core/" + id.getPath() + ".json")).openAsReader()) {
            json = JsonParser.parseReader(reader).getAsJsonObject();
        }
        for (String stage : new String[]{"vertex", "fragment"}) {
            ResourceLocation program = ResourceLocation.parse(json.get(stage).getAsString());
            String extension = stage.equals("vertex") ? ".vsh" : ".fsh";
            provider.getResourceOrThrow(program.withPath("shaders/core/" + program.getPath() + extension)).open().close();
        }
        if (json.has("uniforms")) {
            for (JsonElement element : json.getAsJsonArray("uniforms")) {
                JsonObject uniform = element.getAsJsonObject();
                String uniformName = uniform.get("name").getAsString();
                int count = uniform.get("count").getAsInt();
                if (uniform.getAsJsonArray("values").size() != count) {
                    throw new IOException("Uniform " + uniformName + " of " + name + " lists a value count other than " + count);
                }
                uniforms.put(uniformName, new Uniform(uniformName, uniform.get("type").getAsString(), count));
            }
        }
        GAME_TIME = getUniform("GameTime");
    }

    public String getName() {
        return name;
    }

    public VertexFormat getVertexFormat() {
        return vertexFormat;
    }

    /** Binds a texture (an id or a texture object) to a sampler the program reads. */
    public void setSampler(String samplerName, Object texture) {
        samplers.put(samplerName, texture);
    }

    /** Sets the standard uniforms (matrices, screen size) before a draw; the stand-in keeps none of them. */
    public void setDefaultUniforms(VertexFormat.Mode mode, Matrix4f modelView, Matrix4f projection, Window window) {
    }

    /** Makes the program current with its samplers and uniforms; nothing is bound here. */
    public void apply() {
    }

    /**
     * Does nothing here; Minecraft unbinds the program and the textures of its samplers.
     */
    public void clear() {
    }

    public @Nullable Uniform getUniform(String uniformName) {
        return uniforms.get(uniformName);
    }

    /** A uniform the shader does not declare takes values and drops them. */
    public AbstractUniform safeGetUniform(String uniformName) {
        Uniform uniform = uniforms.get(uniformName);
        return uniform == null ? DUMMY_UNIFORM : uniform;
    }

    @Override
    public void close() {
    }
}
