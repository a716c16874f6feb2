/*
 * Checks which entities GunTargeting accepts and which it picks, on the server shared through
 * PlatformSettingsTest. player adds a named player to the overworld at (0.5, 70, 0.5). Pet and
 * Angry give a tamable animal and a mob that is both neutral and hostile. mob builds an entity
 * type in place with a chosen category. The tests cover target priority and range on a worn
 * platform, refusal of friendlies and exempt players, the category mask, and aim and line of
 * sight. Teams and test mobs are removed afterwards, because the server is shared.
 */
package com.cyledex.data_energistics.common.weapon.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyledex.data_energistics.common.weapon.platform.combat.GunTargeting;
import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Which targets the guns choose and which they refuse: attackers, range, friendlies, exempt players, aim and sight. */
class GunTargetingTest {
    @BeforeAll
    static void start(@TempDir Path world) throws Exception {
        PlatformSettingsTest.start(world);
    }

    /**
     * Every player made here starts at the same spot; the names matter because scoreboard teams
     * list members by name.
     */
    static ServerPlayer player(String name) {
        var player = new ServerPlayer(PlatformSettingsTest.server, PlatformSettingsTest.server.overworld(), new GameProfile(UUID.randomUUID(), name), null);
        player.setPos(0.5, 70, 0.5);
        PlatformSettingsTest.server.overworld().addNewPlayer(player);
        return player;
    }

    static final class Pet extends TamableAnimal {
        Pet(EntityType<Pet> type, Level level) { super(type, level); }
    }

    static final class Angry extends Mob implements NeutralMob, Enemy {
        Angry(EntityType<Angry> type, Level level) { super(type, level); }
    }

    /**
     * A new EntityType is built on each call with the given category and a 0.6 by 1.9 box, so the
     * category passed here decides how matches classifies the mob.
     */
    static <T extends Mob> T mob(EntityType.EntityFactory<T> factory, MobCategory category) {
        return factory.create(EntityType.Builder.of(factory, category).sized(0.6F, 1.9F).build("mob"), PlatformSettingsTest.server.overworld());
    }

    @Test
    void wornPlatformShootsItsAttackerBeforeTheNearestAndNothingPastFireControl() {
        var player = PlatformSettingsTest.wearer();
        var far = PlatformSettingsTest.hostile(GunTargeting.FIRE_CONTROL_RADIUS + 10);
        // A target field of -1 means no target; the only hostile is ten blocks past the
        // fire-control radius.
        assertEquals(-1, PlatformSettingsTest.tick(player).guns.get(0).target(), "beyond 160 blocks");
        var near = PlatformSettingsTest.hostile(5);
        var attacker = PlatformSettingsTest.hostile(-20);
        attacker.setTarget(player);
        // The attacker stands 20 blocks away against the near mob's 5, yet it is chosen, because
        // it targets the wearer.
        assertEquals(attacker.getId(), PlatformSettingsTest.tick(player).guns.get(0).target());
        attacker.setTarget(null);
        // Once the attacker stops targeting the wearer, the choice falls back to the nearest
        // hostile.
        assertEquals(near.getId(), PlatformSettingsTest.tick(player).guns.get(0).target());
        player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        // Removing the platform and ticking once keeps the wearer's guns from carrying into later
        // tests.
        player.tick();
        List.of(far, near, attacker).forEach(LivingEntity::discard);
    }

    @Test
    void friendliesExemptPlayersAndTheDeadAreRefused() {
        var server = PlatformSettingsTest.server;
        var owner = player("owner");
        var mate = player("mate");
        var stranger = player("stranger");
        var scoreboard = server.overworld().getScoreboard();
        var crew = scoreboard.addPlayerTeam("crew");
        scoreboard.addPlayerToTeam("owner", crew);
        scoreboard.addPlayerToTeam("mate", crew);
        var pet = mob(Pet::new, MobCategory.CREATURE);
        pet.setOwnerUUID(owner.getUUID());
        var protect = new GunTargeting(owner, true);
        // The second constructor argument switches protection: with true, teammates and the
        // owner's pets are refused; with false, they are accepted.
        var open = new GunTargeting(owner, false);

        assertFalse(protect.canAttack(mate));
        assertFalse(protect.canAttack(pet));
        assertTrue(open.canAttack(mate) && open.canAttack(pet), "unprotected: teammates and pets too");
        assertTrue(protect.canAttack(stranger));
        // The owner is refused even with protection off.
        assertFalse(open.canAttack(owner));
        stranger.setGameMode(GameType.CREATIVE);
        // Each exemption is undone before the next one is set, so every assertion tests exactly
        // one reason for refusal.
        assertFalse(open.canAttack(stranger), "creative");
        stranger.setGameMode(GameType.SURVIVAL);
        server.setPvpAllowed(false);
        assertFalse(open.canAttack(stranger), "PvP off");
        server.setPvpAllowed(true);
        server.getPlayerList().op(stranger.getGameProfile());
        assertFalse(open.canAttack(stranger), "operator");
        pet.setHealth(0);
        // A pet at 0 health is refused even with protection off.
        assertFalse(open.canAttack(pet), "dead");
        scoreboard.removePlayerTeam(crew);
    }

    @Test
    void targetMaskSortsNeutralsBeforeHostiles() {
        var targeting = new GunTargeting(player("owner"), true);
        var angry = mob(Angry::new, MobCategory.MONSTER);
        // A mob that is both neutral and hostile matches bit 8 and not bit 2, so it is classed as
        // neutral.
        assertFalse(targeting.matches(angry, 2), "neutral and hostile counts as neutral");
        assertTrue(targeting.matches(angry, 8));
        assertTrue(targeting.matches(mob(Pet::new, MobCategory.CREATURE), 4));
        assertTrue(targeting.matches(mob(Pet::new, MobCategory.MISC), 16));
        assertTrue(targeting.matches(player("other"), 1));
        // Mask 30 sets every bit except 1, and a player matches bit 1 alone.
        assertFalse(targeting.matches(player("other"), 30));
    }

    @Test
    void aimTakesTheNearestBoxOnTheLookAndBlocksHideTargets() {
        var owner = player("owner");
        var targeting = new GunTargeting(owner, true);
        var near = PlatformSettingsTest.hostile(6);
        var far = PlatformSettingsTest.hostile(12);
        var aside = PlatformSettingsTest.hostile(6);
        aside.setPos(5, 70, 6);
        // The nearer box on the line of sight wins whatever the order of the list; the mob moved
        // to x 5 is off the line.
        assertSame(near, targeting.aimed(List.of(far, aside, near)));
        owner.setYRot(180);
        // With yaw 180 the owner faces -z, away from all three mobs at positive z, so nothing is
        // aimed.
        assertNull(targeting.aimed(List.of(far, aside, near)), "behind the eye");

        assertTrue(targeting.visible(owner.getEyePosition(), far.getBoundingBox().getCenter()));
        PlatformSettingsTest.server.overworld().setBlock(new BlockPos(0, 71, 9), Blocks.STONE.defaultBlockState(), 3);
        // One stone block on the line from the eye to the far mob's center is enough to hide it.
        assertFalse(targeting.visible(owner.getEyePosition(), far.getBoundingBox().getCenter()));
        List.of(near, far, aside).forEach(LivingEntity::discard);
    }
}
