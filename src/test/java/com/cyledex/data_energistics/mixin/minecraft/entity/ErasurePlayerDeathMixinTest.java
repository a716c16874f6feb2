/*
 * Checks how the mixin routes ServerPlayer's die. Without an open ErasureContext the wrapped
 * vanilla death runs. Inside one, only a generic kill is routed into the erasure death, which runs
 * once and sends the combat kill packet. Its death message follows the team's visibility rule, and
 * the death location is recorded. After the context closes, releaseNewLife passes its arguments on
 * to the original call and clears the erasure attachment the player carried over.
 */
package com.cyledex.data_energistics.mixin.minecraft.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyledex.data_energistics.common.combat.erasure.lifecycle.ErasureAttachments;
import com.cyledex.data_energistics.common.combat.erasure.lifecycle.ErasureContext;
import com.cyledex.data_energistics.mixin.AppliedMixin;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.protocol.game.ClientboundPlayerCombatKillPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.scores.Team;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** An erased player's death, as the mixin replaces ServerPlayer's die: it runs once under the open erasure only. */
class ErasurePlayerDeathMixinTest {
    @Test
    void anErasedPlayerDiesOnceUnderItsContextCreditedToTheInitiatorAndItsNewLifeStartsClean(@TempDir Path world) throws Throwable {
        StandInLoader.start(Dist.DEDICATED_SERVER);
        var server = new MinecraftServer(world);
        ServerLevel level = server.overworld();
        // The target class is given with its constructor parameter types, which create uses to
        // build the erased player with the mixin applied; the other two players are plain.
        var mixin = new AppliedMixin(ErasurePlayerDeathMixin.class, ServerPlayer.class,
                MinecraftServer.class, ServerLevel.class, GameProfile.class, ClientInformation.class);
        ServerPlayer erased = mixin.create(server, level, new GameProfile(UUID.randomUUID(), "erased"), ClientInformation.createDefault());
        var initiator = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "initiator"), null);
        var teammate = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "teammate"), null);
        // Each player joins the player list and the level, so broadcast death messages and packets
        // can reach them.
        for (var player : List.of(erased, initiator, teammate)) {
            server.getPlayerList().placeNewPlayer(player);
            level.addNewPlayer(player);
        }
        var team = level.getScoreboard().addPlayerTeam("erased");
        // Death messages are hidden from the team's own members; the erased player and the
        // teammate share the team while the initiator stays outside it.
        team.setDeathMessageVisibility(Team.Visibility.HIDE_FOR_OWN_TEAM);
        level.getScoreboard().addPlayerToTeam("erased", team);
        level.getScoreboard().addPlayerToTeam("teammate", team);
        List<DamageSource> vanilla = new ArrayList<>();
        // The source is recorded, and null is returned either way because a Void Operation must
        // still return a value.
        Operation<Void> die = args -> vanilla.add((DamageSource) args[0]) ? null : null;
        DamageSource kill = erased.damageSources().genericKill();

        // Called with no context open, the handler must fall through to the wrapped vanilla death.
        mixin.call("dataEnergistics$routeDeath", erased, kill, die);
        assertEquals(List.of(kill), vanilla, "no erasure: vanilla dies");
        // The context names the erased player, two fresh UUIDs and the initiator's UUID;
        // try-with-resources closes it before the new-life checks.
        try (var context = new ErasureContext(erased, UUID.randomUUID(), UUID.randomUUID(), initiator.getUUID())) {
            // A magic source is not routed: the death does not start, and the vanilla list stays
            // at one entry, as checked below.
            mixin.call("dataEnergistics$routeDeath", erased, erased.damageSources().magic(), die);
            assertFalse(context.state().deathStarted(), "another cause sees no context, and nothing dies");
            mixin.call("dataEnergistics$routeDeath", erased, kill, die);
            assertTrue(context.state().deathCompleted());
            // The one entry is from the call made before the context opened.
            assertEquals(1, vanilla.size(), "vanilla's death never runs under an erasure");
            assertTrue(erased.connection.sent().stream().anyMatch(ClientboundPlayerCombatKillPacket.class::isInstance));
            // The team hides it from its own members: only the initiator reads it.
            assertEquals(1, initiator.receivedMessages().size());
            assertTrue(teammate.receivedMessages().isEmpty());
            // The erasure death must still set the last death location to the level's dimension.
            assertEquals(level.dimension(), erased.getLastDeathLocation().orElseThrow().dimension());

            // The packet count is taken so that a repeated kill can be shown to send nothing.
            int sent = erased.connection.sent().size();
            mixin.call("dataEnergistics$routeDeath", erased, kill, die);
            assertEquals(sent, erased.connection.sent().size(), "a completed death does not run twice");
        }

        // The new life drops the erasure state the old one carried over.
        assertTrue(ErasureAttachments.blocksRecovery(erased));
        List<Object> restored = new ArrayList<>();
        Operation<Void> restore = args -> restored.add(args[0]) ? null : null;
        // The wrapped restore call is passed the initiator and false; it must forward the
        // initiator unchanged and drop the attachment.
        mixin.call("dataEnergistics$releaseNewLife", erased, initiator, false, restore);
        assertEquals(List.of(initiator), restored);
        assertNull(ErasureAttachments.find(erased));
    }
}
