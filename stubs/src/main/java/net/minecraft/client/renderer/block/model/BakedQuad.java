// Stand-in for Minecraft's BakedQuad: one baked face of a model, its packed vertices.
package net.minecraft.client.renderer.block.model;

public class BakedQuad {
    protected final int[] vertices;

    public BakedQuad(int[] vertices) {
        this.vertices = vertices;
    }

    public int[] getVertices() {
        return vertices;
    }
}
