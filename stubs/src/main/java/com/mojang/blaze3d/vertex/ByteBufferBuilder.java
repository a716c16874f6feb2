// Stand-in for blaze3d's ByteBufferBuilder: the native memory a BufferBuilder writes into; the stand-in holds none.
package com.mojang.blaze3d.vertex;

public class ByteBufferBuilder implements AutoCloseable {
    public ByteBufferBuilder(int capacity) {
    }

    @Override
    public void close() {
    }
}
