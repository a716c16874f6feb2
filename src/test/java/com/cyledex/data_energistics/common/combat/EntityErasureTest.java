package com.cyledex.data_energistics.common.combat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyledex.data_energistics.common.combat.erasure.EntityErasure;
import com.cyledex.data_energistics.common.combat.erasure.lifecycle.ErasureAttachments;
import com.cyledex.data_energistics.common.combat.erasure.strike.ErasureOutcome;
import com.cyledex.data_energistics.common.combat.erasure.strike.ErasureStrike;
import com.cyledex.data_energistics.common.entity.projectile.cannon.WeaponDamage;
import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Erasure strikes and cannon damage settling a lethal hit, on a started server. */
class EntityErasureTest {
    @TempDir
    static Path world;
    static MinecraftServer server;
    static ServerLevel level;
    static EntityType<Dummy> type;

    static final class Dummy extends Mob {
        Dummy(EntityType<Dummy> type, Level level) {
            super(type, level);
        }
    }

    @BeforeAll
    static void start() throws Exception {
        StandInLoader.start(Dist.DEDICATED_SERVER);
        server = new MinecraftServer(world);
        level = server.overworld();
        type = EntityType.Builder.<Dummy>of(Dummy::new, MobCategory.MONSTER).build("dummy");
    }

    static Dummy mob() {
        var mob = new Dummy(type, level);
        level.addFreshEntity(mob);
        return mob;
    }

    static ServerPlayer player() {
        var player = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "target"), null);
        level.addNewPlayer(player);
        return player;
    }

    @Test
    void eraseHitKillsOnceAndBlocksTheOldLifesRecovery() {
        var mob = mob();
        var strike = new ErasureStrike(UUID.randomUUID(), null, Set.of());
        assertEquals(ErasureOutcome.LIVING_DEATH_COMPLETED, EntityErasure.eraseHit(mob, strike));
        assertTrue(mob.isDeadOrDying());
        assertTrue(ErasureAttachments.blocksRecovery(mob));
        assertEquals(ErasureOutcome.INACTIVE, EntityErasure.eraseHit(mob, strike));
        var attempt = strike.snapshot().attempts().get(mob.getUUID());
        assertEquals(ErasureOutcome.LIVING_DEATH_COMPLETED, attempt.outcome().orElseThrow());

        var player = player();
        assertEquals(ErasureOutcome.PLAYER_DEATH_COMPLETED, EntityErasure.eraseHit(player, strike));
        var taken = mob();
        var other = new ErasureStrike(UUID.randomUUID(), null, Set.of());
        other.begin(taken.getUUID());
        assertEquals(ErasureOutcome.ALREADY_HANDLED, EntityErasure.settleLethal(taken, other));
        assertTrue(taken.isAlive());
    }

    @Test
    void exemptionsCreativePlayersAndOperatorsAreSpared() {
        var mob = mob();
        assertEquals(ErasureOutcome.EXEMPT, EntityErasure.eraseHit(mob, new ErasureStrike(UUID.randomUUID(), null, Set.of(mob.getUUID()))));
        var creative = player();
        creative.setGameMode(GameType.CREATIVE);
        assertEquals(ErasureOutcome.EXEMPT, EntityErasure.eraseHit(creative, new ErasureStrike(UUID.randomUUID(), null, Set.of())));
        assertTrue(mob.isAlive());
        assertFalse(ErasureAttachments.blocksRecovery(mob));
    }

    @Test
    void cannonDamageTakesHealthAndALethalHitSettlesAsAnErasure() {
        var mob = mob();
        assertTrue(WeaponDamage.hurt(mob, WeaponDamage.source(mob, null), 5));
        assertEquals(mob.getMaxHealth() - 5, mob.getHealth(), 1e-4);
        assertEquals(0, mob.invulnerableTime);
        assertFalse(WeaponDamage.hurt(mob, WeaponDamage.source(mob, null), 0));
        assertThrows(IllegalArgumentException.class, () -> WeaponDamage.hurt(mob, WeaponDamage.source(mob, null), Double.NaN));
        assertTrue(WeaponDamage.hurt(mob, WeaponDamage.source(mob, null), 100));
        assertTrue(mob.isDeadOrDying());
        assertTrue(ErasureAttachments.blocksRecovery(mob));
    }
}
