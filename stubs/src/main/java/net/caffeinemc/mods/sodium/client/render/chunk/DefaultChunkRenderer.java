// Stand-in for Sodium's DefaultChunkRenderer, the terrain renderer that fills and draws a MultiDrawBatch per region;
// present so the mixin that targets it compiles. Nothing is drawn.
package net.caffeinemc.mods.sodium.client.render.chunk;

public class DefaultChunkRenderer {
    public void delete() {
    }
}
