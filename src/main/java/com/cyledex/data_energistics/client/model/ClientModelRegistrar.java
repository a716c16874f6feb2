/*
 * Adds models that no block or item references to the model loading event, so they are loaded and
 * baked and the renderers can fetch them by id.
 */
package com.cyledex.data_energistics.client.model;

import com.cyledex.data_energistics.client.render.entity.FloatingGunProjectileRenderer;
import com.cyledex.data_energistics.client.render.item.trident.DataTridentModel;
import com.cyledex.data_energistics.client.render.research.ResearchStationRenderer;

import net.neoforged.neoforge.client.event.ModelEvent;

import org.jspecify.annotations.NullMarked;

/**
 * The standalone models the mod's renderers draw by id, loaded beside the block and item models.
 */
@NullMarked
public final class ClientModelRegistrar {
    private ClientModelRegistrar() {
    }

    /**
     * The projectile models are registered by FloatingGunProjectileRenderer, which holds the
     * models of each ammunition.
     */
    public static void registerAdditionalModels(ModelEvent.RegisterAdditional event) {
        // The research station's laser heads, off and working.
        event.register(ResearchStationRenderer.HEAD_OFF);
        event.register(ResearchStationRenderer.HEAD_ON);
        // The data trident's geometry, drawn by DataTridentModel.
        event.register(DataTridentModel.GEOMETRY);
        // The floating guns' shots: a bolt and an orb for each ammunition.
        FloatingGunProjectileRenderer.registerModels(event);
    }
}
