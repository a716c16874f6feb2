// Stand-in for Minecraft's RenderType: a render state for a batch of geometry.
package net.minecraft.client.renderer;

public abstract class RenderType {
}
