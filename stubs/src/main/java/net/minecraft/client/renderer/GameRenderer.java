// Stand-in for Minecraft's GameRenderer, the per-frame world renderer; present so the night vision mixin that targets it
// compiles. Nothing is drawn.
package net.minecraft.client.renderer;

public class GameRenderer {
}
