// Stand-in for Minecraft's EntityRenderDispatcher: renders entities with their renderers; nothing is drawn here.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

import org.jspecify.annotations.Nullable;

public class EntityRenderDispatcher {
    private @Nullable Map<EntityType<?>, EntityRenderer<?>> renderers;
    private @Nullable PlayerRenderer playerRenderer;

    /** The renderer of the entity's type (made from the registered providers on first use); players get the player renderer. */
    @SuppressWarnings("unchecked")
    public <T extends Entity> @Nullable EntityRenderer<? super T> getRenderer(T entity) {
        if (renderers == null) {
            var context = new EntityRendererProvider.Context();
            renderers = EntityRenderers.createEntityRenderers(context);
            playerRenderer = new PlayerRenderer(context, false);
        }
        if (entity instanceof AbstractClientPlayer) return (EntityRenderer<? super T>) playerRenderer;
        return (EntityRenderer<? super T>) renderers.get(entity.getType());
    }

    public <E extends Entity> void render(E entity, double x, double y, double z, float rotationYaw, float partialTicks,
            PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
    }
}
