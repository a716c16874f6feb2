// Stand-in for blaze3d's AbstractUniform: a shader uniform that values are set on; this one (a missing uniform) drops
// them.
package com.mojang.blaze3d.shaders;

public class AbstractUniform {
    public void set(float x) {
    }

    public void set(float x, float y) {
    }

    public void set(float x, float y, float z) {
    }

    public void set(int x) {
    }

    public void set(int x, int y) {
    }
}
