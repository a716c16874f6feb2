// Stand-in for Minecraft's PlayerItemInHandLayer: the held-item layer of players.
package net.minecraft.client.renderer.entity.layers;

import net.minecraft.client.model.ArmedModel;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.world.entity.player.Player;

/**
 * A held spyglass takes the plain hand path here, not Minecraft's case that draws it at the head.
 */
public class PlayerItemInHandLayer<T extends Player, M extends EntityModel<T> & ArmedModel> extends ItemInHandLayer<T, M> {
    public PlayerItemInHandLayer(RenderLayerParent<T, M> renderer, ItemInHandRenderer itemInHandRenderer) {
        super(renderer, itemInHandRenderer);
    }
}
