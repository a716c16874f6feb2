// Stand-in for Minecraft's EntityRenderDispatcher: renders entities with their renderers; nothing is drawn here.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;

public class EntityRenderDispatcher {
    private @Nullable Map<EntityType<?>, EntityRenderer<?>> renderers;
    private @Nullable Map<PlayerSkin.Model, EntityRenderer<? extends Player>> playerRenderers;

    /** The renderer of the entity's type (made from the registered providers on first use); players get their skin model's. */
    @SuppressWarnings("unchecked")
    public <T extends Entity> @Nullable EntityRenderer<? super T> getRenderer(T entity) {
        if (entity instanceof AbstractClientPlayer player) {
            return (EntityRenderer<? super T>) getSkinMap().getOrDefault(player.getSkin().model(), getSkinMap().get(PlayerSkin.Model.WIDE));
        }
        // Called only to build renderers, which is null until getSkinMap first runs.
        getSkinMap();
        return (EntityRenderer<? super T>) renderers.get(entity.getType());
    }

    /** The player renderers by skin model, made with the entity renderers on first use. */
    public Map<PlayerSkin.Model, EntityRenderer<? extends Player>> getSkinMap() {
        // Built once, so providers registered after the first call never get renderers here;
        // Minecraft rebuilds both maps on each resource reload.
        if (playerRenderers == null) {
            var context = new EntityRendererProvider.Context();
            renderers = EntityRenderers.createEntityRenderers(context);
            playerRenderers = new EnumMap<>(Map.of(PlayerSkin.Model.WIDE, new PlayerRenderer(context, false),
                    PlayerSkin.Model.SLIM, new PlayerRenderer(context, true)));
        }
        return playerRenderers;
    }

    public <E extends Entity> void render(E entity, double x, double y, double z, float rotationYaw, float partialTicks,
            PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
    }
}
