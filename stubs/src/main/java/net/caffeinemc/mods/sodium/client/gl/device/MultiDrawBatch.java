// Stand-in for Sodium's MultiDrawBatch: the command list of one multi-draw call, as three parallel native arrays
// (element pointers, element counts, base vertices) and the number of commands in use. The stand-in reserves no native
// memory (no LWJGL natives are loaded), so its array addresses stay 0.
package net.caffeinemc.mods.sodium.client.gl.device;

public final class MultiDrawBatch {
    public final long pElementPointer;
    public final long pElementCount;
    public final long pBaseVertex;
    public int size;

    public MultiDrawBatch(int capacity) {
        pElementPointer = 0L;
        pElementCount = 0L;
        pBaseVertex = 0L;
    }

    public void clear() {
        size = 0;
    }

    public void delete() {
        size = 0;
    }
}
