// Stand-in for Minecraft's MultiBufferSource: where rendered vertices go; the stand-in draws nothing.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
    class BufferSource implements MultiBufferSource {
        public void endBatch() {
        }
    }
}
