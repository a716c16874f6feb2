/*
 * Checks that DeferredSource turns a live damage source into stored data and rebuilds it later.
 * The stored data is a damage-type key, optional owner and direct ids, a player-owner flag and an
 * optional position. Each test builds its own server in a temporary world directory after the
 * loader has started once. Most captures go through saved, so the assertions read the decoded copy
 * rather than the object capture returned. restore resolves the stored ids against whoever is
 * present in the level at that moment, so an owner who has left yields no entity while the stored
 * id and flag stay.
 */
package com.cyledex.data_energistics.common.weapon.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyledex.data_energistics.common.combat.damage.AttributedPlayerDamageSource;
import com.cyledex.data_energistics.common.weapon.platform.domain.DeferredSource;
import com.mojang.authlib.GameProfile;
import com.mojang.serialization.JsonOps;

import java.nio.file.Path;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Damage held back by a stasis domain keeps its source by key and ids, and is rebuilt against who is there when it replays. */
class DeferredSourceTest {
    @BeforeAll
    static void start() throws Exception {
        // Runs once for the whole class, on the dedicated-server side, before any test builds a
        // MinecraftServer.
        StandInLoader.start(Dist.DEDICATED_SERVER);
    }

    /**
     * Encodes to JSON and parses the result back; getOrThrow turns a failure at either step into
     * an exception, so a field the codec drops or misreads fails the test instead of passing
     * silently.
     */
    static DeferredSource saved(DeferredSource source) {
        var json = DeferredSource.CODEC.encodeStart(JsonOps.INSTANCE, source).getOrThrow();
        return DeferredSource.CODEC.parse(JsonOps.INSTANCE, json).getOrThrow();
    }

    @Test
    void anAttributedAttackKeepsItsOwnerWhoIsCreditedOnlyWhileOnline(@TempDir Path world) {
        var server = new MinecraftServer(world);
        var level = server.overworld();
        var owner = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "owner"), null);
        // The owner must be on the player list before restore can hand back their entity; the
        // removal further down relies on this being the only link.
        server.getPlayerList().placeNewPlayer(owner);

        // The attribution is built from the owner's UUID alone, with no entity reference, so
        // capture must carry the id through on its own.
        var captured = saved(DeferredSource.capture(new AttributedPlayerDamageSource(level, owner.getUUID())));
        assertEquals(DamageTypes.PLAYER_ATTACK, captured.type());
        assertEquals(Optional.of(owner.getUUID()), captured.owner());
        assertTrue(captured.playerOwner());
        // assertSame shows that restore finds the very player object that is online, not a copy of
        // it.
        assertSame(owner, captured.restore(level).getEntity());
        assertTrue(captured.restore(level).is(DamageTypes.PLAYER_ATTACK));

        // The same captured record, unchanged, now restores with a null entity, because the owner
        // is looked up again on every restore.
        server.getPlayerList().remove(owner);
        assertNull(captured.restore(level).getEntity());
        // An owner that logged out still keeps the attribution when the source is captured.
        var offline = DeferredSource.capture(new AttributedPlayerDamageSource(level, owner.getUUID()));
        // This capture is not passed through saved; the owner id and flag are checked on the
        // captured object as it is.
        assertEquals(Optional.of(owner.getUUID()), offline.owner());
        assertTrue(offline.playerOwner());
    }

    @Test
    void aPlayersOwnAttackIsAPlayerSourceAndAnUnknownDamageTypeCannotBeRebuilt(@TempDir Path world) {
        var server = new MinecraftServer(world);
        var level = server.overworld();
        var attacker = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "attacker"), null);
        attacker.setPos(3, 64, 4);
        // playerAttack makes the attacker the direct entity, so capture records its id and its
        // position (3, 64, 4) as well.
        var captured = saved(DeferredSource.capture(level.damageSources().playerAttack(attacker)));
        assertEquals(Optional.of(attacker.getUUID()), captured.direct());
        assertTrue(captured.playerOwner());
        assertEquals(Optional.of(attacker.position()), captured.position());
        // The stored position comes back as the rebuilt source's position, so the point survives
        // both the codec and restore.
        assertEquals(attacker.position(), captured.restore(level).getSourcePosition());

        // The key is valid but names a damage type in the "test" namespace that nothing defines;
        // building and saving the record still succeed, and only restore throws.
        var unknown = new DeferredSource(ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("test", "gone")),
                Optional.empty(), Optional.empty(), false, Optional.empty());
        assertThrows(IllegalStateException.class, () -> saved(unknown).restore(level));
        // Generic damage has no entity behind it, so the captured owner stays empty.
        assertTrue(DeferredSource.capture(level.damageSources().generic()).owner().isEmpty());
    }
}
