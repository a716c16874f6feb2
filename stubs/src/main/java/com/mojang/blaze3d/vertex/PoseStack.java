// Stand-in for blaze3d's PoseStack: the stack of transforms drawing goes through; only the depth of the stack is kept.
package com.mojang.blaze3d.vertex;

public class PoseStack {
    private int depth;

    public void pushPose() {
        depth++;
    }

    public void popPose() {
        if (depth == 0) throw new IllegalStateException("Pose stack is empty");
        depth--;
    }

    public void translate(float x, float y, float z) {
    }

    /** Stand-in only: how many poses are pushed. */
    public int depth() {
        return depth;
    }
}
