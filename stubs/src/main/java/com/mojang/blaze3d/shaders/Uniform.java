// Stand-in for blaze3d's Uniform: a shader uniform declared in the shader's json with its type and count; it holds
// the values last set. As in blaze3d, a float uniform only takes floats and an int uniform only ints: the wrong kind
// has no storage and fails.
package com.mojang.blaze3d.shaders;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import org.jspecify.annotations.Nullable;

public class Uniform extends AbstractUniform {
    private final String name;
    private final String type;
    private final @Nullable IntBuffer intValues;
    private final @Nullable FloatBuffer floatValues;

    public Uniform(String name, String type, int count) {
        this.name = name;
        this.type = type;
        boolean integer = type.equals("int");
        this.intValues = integer ? IntBuffer.allocate(count) : null;
        this.floatValues = integer ? null : FloatBuffer.allocate(count);
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    /**
     * Throws IllegalStateException naming the uniform, where blaze3d's Uniform, given a value of
     * the wrong kind, dereferences a null buffer and throws NullPointerException.
     */
    private FloatBuffer floats() {
        if (floatValues == null) throw new IllegalStateException("Uniform " + name + " holds ints, not floats");
        return floatValues;
    }

    private IntBuffer ints() {
        if (intValues == null) throw new IllegalStateException("Uniform " + name + " holds floats, not ints");
        return intValues;
    }

    @Override
    public void set(float x) {
        floats().put(0, x);
    }

    @Override
    public void set(float x, float y) {
        floats().put(0, x).put(1, y);
    }

    @Override
    public void set(float x, float y, float z) {
        floats().put(0, x).put(1, y).put(2, z);
    }

    @Override
    public void set(int x) {
        ints().put(0, x);
    }

    @Override
    public void set(int x, int y) {
        ints().put(0, x).put(1, y);
    }

    public @Nullable IntBuffer getIntBuffer() {
        return intValues;
    }

    public @Nullable FloatBuffer getFloatBuffer() {
        return floatValues;
    }
}
