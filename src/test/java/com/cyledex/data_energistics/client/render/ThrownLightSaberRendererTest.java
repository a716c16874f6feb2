/*
 * Checks that a light saber thrown on the server survives its spawn-data round trip and is drawn
 * by its registered renderer as the saber item. The thrown entity writes its spawn data into a
 * buffer, and a fresh entity of the registered type reads it back. The motion and the cannon shot
 * must match, and then rendering the received copy must leave the saber as the last stack the item
 * renderer drew.
 */
package com.cyledex.data_energistics.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.cyledex.data_energistics.client.render.entity.ThrownLightSaberRenderer;
import com.cyledex.data_energistics.common.data.DEEntities;
import com.cyledex.data_energistics.common.data.DEItems;
import com.cyledex.data_energistics.common.entity.projectile.ThrownLightSaberEntity;
import com.cyledex.data_energistics.common.entity.projectile.cannon.CannonShot;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;

import io.netty.buffer.Unpooled;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.network.connection.ConnectionType;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The started client receives a thrown saber through its spawn data and draws it as the weapon it carries. */
class ThrownLightSaberRendererTest {
    /**
     * Runs once before the test so that the entity types, items and renderers exist.
     */
    @BeforeAll
    static void start() throws Exception {
        StandInLoader.start(Dist.CLIENT);
    }

    @Test
    @SuppressWarnings("unchecked")
    void aSpawnedSaberFliesAndIsDrawnAsItsWeapon(@TempDir Path world) {
        var level = new MinecraftServer(world).overworld();
        var owner = new ServerPlayer(level.getServer(), level, new GameProfile(UUID.randomUUID(), "thrower"), null);
        // The throw uses the owner's main hand, the saber stack, and a cannon shot of 10.0F
        // combined with the entity's own SPEED and RANGE constants.
        var thrown = new ThrownLightSaberEntity(owner, InteractionHand.MAIN_HAND, DEItems.DATA_LIGHT_SABER.toStack(),
                new CannonShot(10.0F, ThrownLightSaberEntity.SPEED, ThrownLightSaberEntity.RANGE));
        // Empty registry access and the OTHER connection type; the unpooled buffer grows to fit
        // whatever the saber writes.
        var buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY, ConnectionType.OTHER);
        thrown.writeSpawnData(buffer);

        // A default saber of the registered type; only the read that follows gives it the thrown
        // saber's motion and shot.
        var received = DEEntities.THROWN_LIGHT_SABER.get().create(level);
        received.readSpawnData(buffer);
        assertEquals(thrown.getDeltaMovement(), received.getDeltaMovement());
        // The shot record must come back equal, so every field of CannonShot has to be carried in
        // the spawn data.
        assertEquals(thrown.state().shot(), received.state().shot());

        var renderer = (EntityRenderer<ThrownLightSaberEntity>) EntityRenderers.createEntityRenderers(
                new EntityRendererProvider.Context()).get(DEEntities.THROWN_LIGHT_SABER.get());
        assertInstanceOf(ThrownLightSaberRenderer.class, renderer);
        // Renders the received copy with no yaw, partial tick 0 and light 0; the buffer source
        // returns null because only the item record is checked.
        renderer.render(received, 0, 0, new PoseStack(), type -> null, 0);
        assertEquals(DEItems.DATA_LIGHT_SABER.get(), Minecraft.getInstance().getItemRenderer().drawn().getLast().getItem());
    }
}
