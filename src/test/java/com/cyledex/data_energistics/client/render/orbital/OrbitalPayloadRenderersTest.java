package com.cyledex.data_energistics.client.render.orbital;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyledex.data_energistics.common.blockentity.sanctum.DataSanctumBlockEntity;
import com.cyledex.data_energistics.common.data.DEBlockEntities;
import com.cyledex.data_energistics.common.data.DEBlocks;
import com.cyledex.data_energistics.common.data.DEEntities;
import com.mojang.blaze3d.vertex.PoseStack;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The renderers the client start registers that draw the construct's payload box. */
class OrbitalPayloadRenderersTest {
    @TempDir
    static Path world;

    @BeforeAll
    static void start() throws Exception {
        StandInLoader.start(Dist.CLIENT);
    }

    @Test
    @SuppressWarnings("unchecked")
    void theDataNukeAndTheOrbitalProjectileDrawAsThePayloadOnTheirFeet() throws Exception {
        var level = new MinecraftServer(world.resolve("entities")).overworld();
        var renderers = EntityRenderers.createEntityRenderers(new EntityRendererProvider.Context());
        for (var type : List.of(DEEntities.DATA_NUKE_PRIMED.get(), DEEntities.ORBITAL_ANNIHILATOR_PROJECTILE.get())) {
            var vertices = new OrbitalConstructModelTest.Vertices();
            ((EntityRenderer<Entity>) renderers.get(type)).render(type.create(level), 0.0F, 0.0F, new PoseStack(), renderType -> vertices, 0);
            // One box, six quads, within the entity's width.
            assertEquals(24, vertices.positions.size());
            assertTrue(vertices.positions.stream().allMatch(vertex -> vertex.y > -0.3F && Math.abs(vertex.x) < type.getWidth()), type.toString());
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    void theDataSanctumTurnsItsHeartBetweenItsTwoBlocks() throws Exception {
        var level = new MinecraftServer(world.resolve("sanctum")).overworld();
        level.setBlock(BlockPos.ZERO, DEBlocks.DATA_SANCTUM.get().defaultBlockState(), 3);
        var renderer = (BlockEntityRenderer<DataSanctumBlockEntity>) BlockEntityRenderers.createEntityRenderers(new BlockEntityRendererProvider.Context(
                Minecraft.getInstance().getBlockRenderer(), Minecraft.getInstance().getItemRenderer())).get(DEBlockEntities.DATA_SANCTUM_BLOCK_ENTITY.get());
        var sanctum = (DataSanctumBlockEntity) level.getBlockEntity(BlockPos.ZERO);
        var vertices = new OrbitalConstructModelTest.Vertices();
        renderer.render(sanctum, 0.0F, new PoseStack(), renderType -> vertices, 0, 0);
        assertEquals(24, vertices.positions.size());
        assertTrue(vertices.positions.stream().allMatch(vertex -> vertex.x > 0 && vertex.x < 1 && vertex.y > 0.5F && vertex.y < 1.5F));
        assertTrue(renderer.getRenderBoundingBox(sanctum).contains(new Vec3(0.5, 1.9, 0.5)));
    }
}
