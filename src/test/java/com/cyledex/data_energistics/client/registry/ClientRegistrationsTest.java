/*
 * Checks what the client start registers, mostly by reading it back through the game's own engines
 * and registries. Particles come from their providers and expire after their lifetime, and fluids
 * use the translucent layer and their own textures. The saber blade is tinted, and AE keys get
 * tooltips and ammunition colours. The sanctifier geometry loader and the extra models are
 * registered, block entity renderers draw and size themselves, and the mod list opens the config
 * screen. The extra models are the one case checked by firing the registration event directly.
 */
package com.cyledex.data_energistics.client.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.client.AEKeyRendering;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.client.key.AeKeyRenderers;
import com.cyledex.data_energistics.client.model.ClientModelRegistrar;
import com.cyledex.data_energistics.client.particle.RadixLossParticle;
import com.cyledex.data_energistics.client.particle.RailSteamParticle;
import com.cyledex.data_energistics.client.render.blockentity.DataDistributionTowerRenderer;
import com.cyledex.data_energistics.client.render.blockentity.DataExtractorRenderer;
import com.cyledex.data_energistics.client.render.item.sanctifier.model.SanctifierModelLoader;
import com.cyledex.data_energistics.client.render.research.ResearchStationRenderer;
import com.cyledex.data_energistics.common.blockentity.machine.DataExtractorBlockEntity;
import com.cyledex.data_energistics.common.blockentity.tower.DataDistributionTowerBlockEntity;
import com.cyledex.data_energistics.common.data.DEBlockEntities;
import com.cyledex.data_energistics.common.data.DEBlocks;
import com.cyledex.data_energistics.common.data.DEDataComponents;
import com.cyledex.data_energistics.common.data.DEFluids;
import com.cyledex.data_energistics.common.data.DEItems;
import com.cyledex.data_energistics.common.data.DEParticles;
import com.cyledex.data_energistics.integration.ae.ae2.key.ExperienceKey;
import com.cyledex.data_energistics.integration.ae.ae2.key.StellarFluxKey;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.toma.configuration.client.screen.ConfigScreen;

import java.util.LinkedHashSet;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.client.model.geometry.GeometryLoaderManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** What the client start registers for particles, fluids, tints, key renderers, models, renderers and the config screen. */
class ClientRegistrationsTest {
    @BeforeAll
    static void start() throws Exception {
        // Every test reads registrations made while the client starts, so the client is started
        // once before any test runs.
        StandInLoader.start(Dist.CLIENT);
    }

    @Test
    void particlesAreMadeByTheirProvidersAndDieAtTheEndOfTheirLifetime() {
        var engine = Minecraft.getInstance().particleEngine;
        // The engine needs a level before it can create particles.
        engine.setLevel(new ClientLevel(Level.OVERWORLD));
        Particle steam = assertInstanceOf(RailSteamParticle.class, engine.createParticle(DEParticles.RAIL_STEAM.get(), 0, 64, 0, 0, 0.1, 0));
        assertInstanceOf(RadixLossParticle.class, engine.createParticle(DEParticles.RADIX_REDUNDANCY.get(), 0, 64, 0, 0.1, 0, 0));
        // A steam particle's lifetime falls between 20 inclusive and 32 exclusive.
        assertTrue(steam.getLifetime() >= 20 && steam.getLifetime() < 32);
        // The alive check comes before each tick. With a lifetime of 20, the particle is still
        // alive after 20 ticks (the check at tick 20), and the 21st tick removes it.
        for (int tick = 0; tick <= steam.getLifetime(); tick++) {
            assertTrue(steam.isAlive(), "alive at tick " + tick);
            engine.tick();
        }
        assertTrue(!steam.isAlive());
    }

    @Test
    void fluidsAreTranslucentAndDrawTheirOwnTextures() {
        // The flowing ender fluid shares the fluid type of its source.
        assertSame(DEFluids.ENDER_TYPE.get(), DEFluids.FLOWING_ENDER.get().getFluidType());
        assertSame(DEFluids.DATA_CORROSION_LIQUID.get(), DEFluids.FLOWING_DATA_CORROSION_LIQUID.get().getSource());
        // The flowing fluid is drawn in the translucent layer.
        assertEquals(RenderType.translucent(), ItemBlockRenderTypes.getRenderLayer(DEFluids.FLOWING_DATA_CORROSION_LIQUID.get().defaultFluidState()));
        var extensions = IClientFluidTypeExtensions.of(DEFluids.ENDER_TYPE.get());
        assertEquals("data_energistics:block/fluid/ender_still", extensions.getStillTexture().toString());
        // The flowing texture must be present on the classpath, next to the still texture named
        // above.
        assertNotNull(getClass().getClassLoader().getResource("assets/data_energistics/textures/block/fluid/ender_flow.png"));
    }

    @Test
    void theBladeLayerTakesTheSabersDye() {
        var saber = new ItemStack(DEItems.DATA_LIGHT_SABER);
        // The blade colour is stored as the dye's name.
        saber.set(DEDataComponents.LIGHT_SABER_COLOR.get(), "red");
        var colors = Minecraft.getInstance().getItemColors();
        // Tint index 1, the blade, gets the dye colour with its alpha forced to FF. Index 0 gets
        // -1, which is 0xFFFFFFFF, an untinted white.
        assertEquals(0xFF000000 | DyeColor.RED.getTextureDiffuseColor(), colors.getColor(saber, 1));
        assertEquals(-1, colors.getColor(saber, 0));
    }

    @Test
    void keysAreDrawnInTheirAmmunitionColourUntilAReload() {
        // The tooltip is just the key's display name.
        assertEquals(List.of(StellarFluxKey.of().getDisplayName()), AEKeyRendering.getTooltip(StellarFluxKey.of()));
        assertEquals(0xFFC44F, AeKeyRenderers.ammunitionColor(StellarFluxKey.of()));
        assertEquals(0xFFFFFF, AeKeyRenderers.ammunitionColor(ExperienceKey.of()), "no ammunition spends experience");
        // After a full resource reload completes, the stellar flux colour is still the same value.
        Minecraft.getInstance().reloadResourcePacks().join();
        assertEquals(0xFFC44F, AeKeyRenderers.ammunitionColor(StellarFluxKey.of()));
    }

    @Test
    void theSanctifierLoaderAndTheStandaloneModelsAreRegistered() {
        // The geometry loader is registered under the mod id "sanctifier".
        assertInstanceOf(SanctifierModelLoader.class, GeometryLoaderManager.get(Data_Energistics.id("sanctifier")));
        var models = new LinkedHashSet<ModelResourceLocation>();
        // The event adds to the given set. Because it is a LinkedHashSet, duplicates collapse, and
        // exactly 13 distinct models must remain.
        ClientModelRegistrar.registerAdditionalModels(new ModelEvent.RegisterAdditional(models));
        assertEquals(13, models.size());
        for (ModelResourceLocation model : models) {
            // Each model's path must have a JSON file under the mod's models folder.
            assertNotNull(getClass().getClassLoader().getResource("assets/data_energistics/models/" + model.id().getPath() + ".json"), model.toString());
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    void theExtractorShowsItsWeaponAndTheTowerReachesItsTargets() {
        // Builds the renderer map from every registered provider, the mod's included.
        var renderers = BlockEntityRenderers.createEntityRenderers(new BlockEntityRendererProvider.Context(
                Minecraft.getInstance().getBlockRenderer(), Minecraft.getInstance().getItemRenderer()));
        assertInstanceOf(ResearchStationRenderer.class, renderers.get(DEBlockEntities.RESEARCH_STATION.get()));
        var level = new ClientLevel(Level.OVERWORLD);
        // Placing the block creates its block entity at the origin.
        level.setBlock(BlockPos.ZERO, DEBlocks.DATA_EXTRACTOR.get().defaultBlockState(), 3);
        var extractor = (DataExtractorBlockEntity) level.getBlockEntity(BlockPos.ZERO);
        extractor.setWeapon(new ItemStack(Items.BOOK));
        var extractorRenderer = (BlockEntityRenderer<DataExtractorBlockEntity>) assertInstanceOf(DataExtractorRenderer.class,
                renderers.get(DEBlockEntities.DATA_EXTRACTOR_BLOCK_ENTITY.get()));
        // Renders with zero partial tick, light and overlay. The item renderer records what it
        // drew, and the weapon must be the last item drawn.
        extractorRenderer.render(extractor, 0, new PoseStack(), new MultiBufferSource.BufferSource(), 0, 0);
        assertEquals(Items.BOOK, Minecraft.getInstance().getItemRenderer().drawn().getLast().getItem());

        var towerPos = new BlockPos(0, 70, 0);
        level.setBlock(towerPos, DEBlocks.DATA_DISTRIBUTION_TOWER.get().defaultBlockState(), 3);
        var tower = (DataDistributionTowerBlockEntity) level.getBlockEntity(towerPos);
        var towerRenderer = (BlockEntityRenderer<DataDistributionTowerBlockEntity>) assertInstanceOf(DataDistributionTowerRenderer.class,
                renderers.get(DEBlockEntities.DATA_DISTRIBUTION_TOWER_BLOCK_ENTITY.get()));
        // With no targets, the tower is not drawn off screen.
        assertTrue(!towerRenderer.shouldRenderOffScreen(tower));
        tower.receiveTargets(List.of(new BlockPos(40, 60, -3)));
        assertTrue(towerRenderer.shouldRenderOffScreen(tower));
        // The box joins the tower's block cube with each target's block cube. Tower (0,70,0) spans
        // to (1,71,1), and target (40,60,-3) spans to (41,61,-2), giving (0,60,-3) to (41,71,1).
        assertEquals(new AABB(0, 60, -3, 41, 71, 1), towerRenderer.getRenderBoundingBox(tower));
    }

    @Test
    void theModListsConfigButtonOpensTheConfigEditor() {
        // The config screen factory comes from the mod container's custom extension.
        var factory = ModList.get().getModContainerById("data_energistics").orElseThrow().getCustomExtension(IConfigScreenFactory.class).orElseThrow();
        var parent = new Screen(Component.literal("mods")) {
        };
        // The factory is called with a null first argument and the mod list screen as parent.
        var screen = assertInstanceOf(ConfigScreen.class, factory.createScreen(null, parent));
        assertEquals("data_energistics", screen.getConfigId());
        // Closing the editor must return to the parent screen.
        screen.onClose();
        assertSame(parent, Minecraft.getInstance().screen);
    }
}
