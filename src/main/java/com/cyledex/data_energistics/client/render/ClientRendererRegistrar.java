/*
 * Connects Data Energistics renderers to NeoForge's client render events. addLayers handles the
 * layer event and swaps the vanilla held-item layer of each player skin model for
 * SanctifierHandLayer. register handles the renderer registration event and maps each entity and
 * block entity type to a renderer factory. Both methods are static and keep no state, and every
 * type is read through get() on its registry holder when the event fires.
 */
package com.cyledex.data_energistics.client.render;

import com.cyledex.data_energistics.client.render.beam.BeamFormerRenderer;
import com.cyledex.data_energistics.client.render.blockentity.DataChargerRenderer;
import com.cyledex.data_energistics.client.render.blockentity.DataDistributionTowerRenderer;
import com.cyledex.data_energistics.client.render.blockentity.DataExtractorRenderer;
import com.cyledex.data_energistics.client.render.blockentity.DataMimeticFieldRenderer;
import com.cyledex.data_energistics.client.render.blockentity.DataSanctumRenderer;
import com.cyledex.data_energistics.client.render.blockentity.DataSanctumReturnPortalRenderer;
import com.cyledex.data_energistics.client.render.entity.DataNukeRenderer;
import com.cyledex.data_energistics.client.render.entity.DispersingDataRenderer;
import com.cyledex.data_energistics.client.render.entity.FloatingGunProjectileRenderer;
import com.cyledex.data_energistics.client.render.entity.MatterConvergingBoltRenderer;
import com.cyledex.data_energistics.client.render.entity.OrbitalAnnihilatorRenderer;
import com.cyledex.data_energistics.client.render.entity.ThrownLightSaberRenderer;
import com.cyledex.data_energistics.client.render.item.lightsaber.OrbitingLightSaberRenderer;
import com.cyledex.data_energistics.client.render.item.sanctifier.SanctifierBladeRenderer;
import com.cyledex.data_energistics.client.render.item.sanctifier.SanctifierHandLayer;
import com.cyledex.data_energistics.client.render.research.ResearchStationRenderer;
import com.cyledex.data_energistics.client.weapon.platform.FloatingGunRenderer;
import com.cyledex.data_energistics.common.data.DEBlockEntities;
import com.cyledex.data_energistics.common.data.DEEntities;

import net.minecraft.client.renderer.entity.FallingBlockRenderer;
import net.minecraft.client.renderer.entity.TntRenderer;
import net.minecraft.client.renderer.entity.layers.PlayerItemInHandLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import org.jspecify.annotations.NullMarked;

/**
 * Registers Data Energistics entity and block entity renderers and player render layers.
 */
@NullMarked
public final class ClientRendererRegistrar {
    /**
     * Static holder only; the private constructor prevents instances.
     */
    private ClientRendererRegistrar() {
    }

    /**
     * Rewrites the layer list of every player renderer the event exposes, one for each skin model,
     * such as the wide-arm and slim-arm variants.
     */
    public static void addLayers(EntityRenderersEvent.AddLayers event) {
        for (PlayerSkin.Model skin : event.getSkins()) {
            PlayerRenderer renderer = event.getSkin(skin);
            // A skin model without a renderer is skipped rather than failing the whole pass.
            if (renderer == null) {
                continue;
            }

            // replaceAll keeps each layer's position, so the replacement draws at the same point
            // in the layer order as the vanilla layer did. Unlike instanceof, the exact class
            // comparison matches only the plain vanilla layer and leaves its subclasses untouched.
            // Each match gets a new SanctifierHandLayer built from this renderer and the context's
            // item-in-hand renderer.
            renderer.layers.replaceAll(layer -> layer.getClass() == PlayerItemInHandLayer.class
                ? new SanctifierHandLayer(renderer, event.getContext().getItemInHandRenderer())
                : layer);
        }
    }

    /**
     * Each call pairs one registered type with a factory that the game calls with a renderer
     * context. Constructor references receive that context directly.
     */
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(DEEntities.FLOATING_GUN_FLIGHT.get(), FloatingGunRenderer::new);
        event.registerEntityRenderer(
            DEEntities.FLOATING_GUN_PROJECTILE.get(),
            FloatingGunProjectileRenderer::new
        );
        event.registerBlockEntityRenderer(
            DEBlockEntities.RESEARCH_STATION.get(),
            ResearchStationRenderer::new
        );
        // Both beam former block entities use BeamFormerRenderer, whose constructor takes no
        // context. The lambda therefore ignores the context and builds a separate instance for
        // each type.
        event.registerBlockEntityRenderer(
            DEBlockEntities.ME_BEAM_FORMER.get(),
            context -> new BeamFormerRenderer()
        );
        event.registerBlockEntityRenderer(
            DEBlockEntities.ME_OMNI_BEAM_FORMER.get(),
            context -> new BeamFormerRenderer()
        );
        event.registerBlockEntityRenderer(
            DEBlockEntities.DATA_EXTRACTOR_BLOCK_ENTITY.get(),
            DataExtractorRenderer::new
        );
        event.registerBlockEntityRenderer(
            DEBlockEntities.DATA_DISTRIBUTION_TOWER_BLOCK_ENTITY.get(),
            DataDistributionTowerRenderer::new
        );
        event.registerBlockEntityRenderer(
            DEBlockEntities.DATA_MIMETIC_FIELD_BLOCK_ENTITY.get(),
            DataMimeticFieldRenderer::new
        );
        event.registerBlockEntityRenderer(
            DEBlockEntities.DATA_SANCTUM_BLOCK_ENTITY.get(),
            DataSanctumRenderer::new
        );
        event.registerBlockEntityRenderer(
            DEBlockEntities.DATA_SANCTUM_RETURN_PORTAL_BLOCK_ENTITY.get(),
            DataSanctumReturnPortalRenderer::new
        );
        event.registerBlockEntityRenderer(
            DEBlockEntities.DATA_CHARGER_BLOCK_ENTITY.get(),
            DataChargerRenderer::new
        );
        event.registerEntityRenderer(
            DEEntities.DISPERSING_DATA.get(),
            DispersingDataRenderer::new
        );
        // The falling digital anvil reuses the vanilla falling-block renderer, which draws
        // whatever block state the entity carries.
        event.registerEntityRenderer(
            DEEntities.FALLING_DIGITAL_ANVIL.get(),
            FallingBlockRenderer::new
        );
        event.registerEntityRenderer(
            DEEntities.MATTER_CONVERGING_BOLT.get(),
            MatterConvergingBoltRenderer::new
        );
        event.registerEntityRenderer(
            DEEntities.THROWN_LIGHT_SABER.get(),
            ThrownLightSaberRenderer::new
        );
        event.registerEntityRenderer(
            DEEntities.ORBITING_LIGHT_SABER.get(),
            OrbitingLightSaberRenderer::new
        );
        event.registerEntityRenderer(
            DEEntities.SANCTIFIER_BLADE.get(),
            SanctifierBladeRenderer::new
        );
        // The configurable primed TNT reuses the vanilla primed-TNT renderer rather than a custom
        // one.
        event.registerEntityRenderer(
            DEEntities.TNT_CONFIGURABLE_PRIMED.get(),
            TntRenderer::new
        );
        event.registerEntityRenderer(
            DEEntities.DATA_NUKE_PRIMED.get(),
            DataNukeRenderer::new
        );
        event.registerEntityRenderer(
            DEEntities.ORBITAL_ANNIHILATOR_PROJECTILE.get(),
            OrbitalAnnihilatorRenderer::new
        );
    }
}
