/*
 * Checks the mod's registered mob effects against a player in one server overworld built once for
 * the whole class. Life reduction cuts maximum health by a tenth per level and lifts when it runs
 * out, and data overload raises attack speed. The cure lists of the reboot effect and its cooldown
 * also differ. Every test makes its player in the shared SERVER level, so start must run before
 * any player is made.
 */
package com.cyledex.data_energistics.common.effect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyledex.data_energistics.common.data.DEMobEffects;
import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.common.EffectCures;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod's mob effects as the start registers them, acting on a player. */
class MobEffectsTest {
    @TempDir
    static Path world;
    private static ServerLevel SERVER;

    @BeforeAll
    static void start() throws Exception {
        // The loader is started first so that the server built on the next line has it running.
        StandInLoader.start(Dist.DEDICATED_SERVER);
        SERVER = new MinecraftServer(world).overworld();
    }

    private static Player player() {
        // Each test gets a fresh anonymous player with a random UUID, so effects from one test
        // never carry into another.
        return new Player(SERVER, BlockPos.ZERO, 0, new GameProfile(UUID.randomUUID(), "tester")) { };
    }

    @Test
    void lifeReductionLowersMaxHealthByATenthPerLevelAndHealthFollows() {
        Player player = player();
        // Amplifier 4 is level five, so five tenths come off the base 20 to give 10, and current
        // health is clamped down to the new maximum. A duration of -1 means the instance never
        // expires.
        player.addEffect(new MobEffectInstance(DEMobEffects.LIFE_REDUCTION, -1, 4, false, false, true));
        assertEquals(10.0F, player.getMaxHealth(), 1e-4);
        assertEquals(10.0F, player.getHealth(), 1e-4);
        player.removeEffect(DEMobEffects.LIFE_REDUCTION);
        // Amplifier 0 is level one, so one tenth comes off 20 to give 18. The two-tick duration
        // runs out over the two ticks below.
        player.addEffect(new MobEffectInstance(DEMobEffects.LIFE_REDUCTION, 2, 0));
        assertEquals(18.0F, player.getMaxHealth(), 1e-4);
        player.tick();
        player.tick();
        assertFalse(player.hasEffect(DEMobEffects.LIFE_REDUCTION), "the effect ran out");
        // Once the effect is gone its attribute change is removed and the maximum returns to the
        // base 20.
        assertEquals(20.0F, player.getMaxHealth(), 1e-4);
    }

    @Test
    void dataOverloadSpeedsAttacksAndTheCooldownMarkerHasNoCure() {
        Player player = player();
        player.addEffect(new MobEffectInstance(DEMobEffects.DATA_OVERLOAD, 100, 2));
        // Amplifier 2 is level three, which scales the player's base attack speed of 4 by 1.03 to
        // give 4.12.
        assertEquals(4.0 * 1.03, player.getAttributeValue(Attributes.ATTACK_SPEED), 1e-9);
        assertTrue(DEMobEffects.DATA_OVERLOAD.get().isBeneficial());
        assertEquals(MobEffectCategory.HARMFUL, DEMobEffects.RADIX_STASIS.get().getCategory());

        // The cooldown instance has an empty cure set, so milk cannot clear it, while the reboot
        // effect itself keeps the milk cure.
        assertTrue(new MobEffectInstance(DEMobEffects.RADIX_REBOOT_COOLDOWN, 100).getCures().isEmpty());
        assertTrue(new MobEffectInstance(DEMobEffects.RADIX_REBOOT, 100).getCures().contains(EffectCures.MILK));
    }
}
