// Stand-in for Minecraft's EntityRendererProvider: makes an entity type's renderer when the client loads its
// renderers.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    /** What renderers are made with: here the client's item renderer, and a held-item renderer drawing through it. */
    class Context {
        public ItemRenderer getItemRenderer() {
            return Minecraft.getInstance().getItemRenderer();
        }

        public ItemInHandRenderer getItemInHandRenderer() {
            // A new one on each call; Minecraft's context holds one shared instance.
            return new ItemInHandRenderer(getItemRenderer());
        }
    }
}
