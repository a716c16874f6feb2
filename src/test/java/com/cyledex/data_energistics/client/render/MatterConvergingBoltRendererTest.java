/*
 * Checks that a matter converging bolt fired on the server survives its spawn-data round trip and
 * that the client's registered renderer draws the received copy. The fired entity writes its spawn
 * data into a buffer. A fresh entity of the registered type reads that buffer back. Its motion and
 * rail shot must match the original before it is rendered and the item renderer's last drawn stack
 * is checked.
 */
package com.cyledex.data_energistics.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.cyledex.data_energistics.client.render.entity.MatterConvergingBoltRenderer;
import com.cyledex.data_energistics.common.data.DEEntities;
import com.cyledex.data_energistics.common.data.DEItems;
import com.cyledex.data_energistics.common.entity.projectile.cannon.MatterConvergingBoltEntity;
import com.cyledex.data_energistics.common.entity.projectile.cannon.RailShot;
import com.cyledex.data_energistics.common.item.powered.MatterConvergingCrossbowItem;
import com.cyledex.data_energistics.common.item.powered.cannon.ammunition.RailAmmunition;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;

import io.netty.buffer.Unpooled;

import java.nio.file.Path;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.network.connection.ConnectionType;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The started client receives a fired bolt through its spawn data and draws it as its ammunition. */
class MatterConvergingBoltRendererTest {
    /**
     * Runs once before the test; the entity types, items and renderers below all come from the
     * registries this start fills.
     */
    @BeforeAll
    static void start() throws Exception {
        StandInLoader.start(Dist.CLIENT);
    }

    @Test
    @SuppressWarnings("unchecked")
    void aSpawnedBoltFliesAndIsDrawnAsItsAmmunition(@TempDir Path world) {
        // A server on a temporary directory supplies the overworld level that both the shooter and
        // the bolt live in.
        var level = new MinecraftServer(world).overworld();
        var shooter = new ServerPlayer(level.getServer(), level, new GameProfile(UUID.randomUUID(), "shooter"), null);
        // The bolt is fired with an optional rail shot built from the DATA ammunition with 1 and
        // 0.5F; that rail shot is the value the round trip has to reproduce.
        var fired = new MatterConvergingBoltEntity(level, shooter, DEItems.MATTER_CONVERGING_CROSSBOW.toStack(),
                MatterConvergingCrossbowItem.SHOT, Optional.of(new RailShot(RailAmmunition.DATA, 1, 0.5F)));
        // An unpooled buffer grows as data is written; empty registry access and the OTHER
        // connection type are enough for the fields written here.
        var buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY, ConnectionType.OTHER);
        fired.writeSpawnData(buffer);

        // A bolt created from the registered type starts with its default state, so any match
        // below can only come from reading the buffer.
        var received = DEEntities.MATTER_CONVERGING_BOLT.get().create(level);
        // Reading has to come after writing on the same buffer, because the reader starts at the
        // first byte the bolt wrote.
        received.readSpawnData(buffer);
        // Equal motion shows the velocity travels in the spawn data and is not rebuilt on the
        // receiving side.
        assertEquals(fired.getDeltaMovement(), received.getDeltaMovement());
        assertEquals(fired.state().railShot(), received.state().railShot());

        var renderer = (EntityRenderer<MatterConvergingBoltEntity>) EntityRenderers.createEntityRenderers(
                new EntityRendererProvider.Context()).get(DEEntities.MATTER_CONVERGING_BOLT.get());
        assertInstanceOf(MatterConvergingBoltRenderer.class, renderer);
        // Renders the received copy, not the fired one, so what gets drawn depends only on what
        // crossed the buffer.
        renderer.render(received, 0, 0, new PoseStack(), type -> null, 0);
        // The newest stack in the item renderer's record must be the matter converging crossbow
        // item.
        assertEquals(DEItems.MATTER_CONVERGING_CROSSBOW.get(), Minecraft.getInstance().getItemRenderer().drawn().getLast().getItem());
    }
}
