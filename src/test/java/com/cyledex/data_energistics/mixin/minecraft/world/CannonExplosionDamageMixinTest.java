/*
 * Calls CannonExplosionDamageMixin's handlers on a real Explosion against one mob whose health
 * carries over between two rounds. The first round uses a payload marked for a shooter and the
 * second an unmarked one. settleCannonExplosion wraps the explode operation, and the allow,
 * include and collect handlers run inside it. A marked blast therefore ends with one hit per
 * target, the strongest, credited to the shooter. An unmarked blast applies each hit as it comes.
 */
package com.cyledex.data_energistics.mixin.minecraft.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.cyledex.data_energistics.common.entity.projectile.cannon.CannonPayloadDamage;
import com.cyledex.data_energistics.mixin.AppliedMixin;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** An explosion whose direct source is a marked cannon payload, as the mixin wraps its explode and hurt calls. */
class CannonExplosionDamageMixinTest {
    @Test
    void aMarkedPayloadsBlastHurtsEachTargetOnceWithItsStrongestHitCreditedToTheShooter(@TempDir Path world) throws Throwable {
        StandInLoader.start(Dist.DEDICATED_SERVER);
        ServerLevel level = new MinecraftServer(world).overworld();
        var shooter = new ServerPlayer(level.getServer(), level, new GameProfile(UUID.randomUUID(), "shooter"), null);
        level.getServer().getPlayerList().placeNewPlayer(shooter);
        // The listed parameter types select the Explosion constructor that create fills: level,
        // source entity, damage source, calculator, position and radius.
        var mixin = new AppliedMixin(CannonExplosionDamageMixin.class, Explosion.class, Level.class, Entity.class,
                DamageSource.class, ExplosionDamageCalculator.class, double.class, double.class, double.class, float.class);
        var target = DomainStasisMixinsTest.MOB.create(level);
        level.addFreshEntity(target);
        float health = target.getHealth();
        // Applies real damage, so the target's health records what the collect handler let
        // through.
        Operation<Boolean> hurt = args -> ((Entity) args[0]).hurt((DamageSource) args[1], (float) args[2]);

        for (boolean marked : new boolean[] {true, false}) {
            var payload = DomainStasisMixinsTest.MOB.create(level);
            // Only the first round's payload is marked with the shooter.
            if (marked) CannonPayloadDamage.mark(payload, shooter);
            Explosion explosion = mixin.create(level, payload, level.damageSources().magic(), null, 0.0, 0.0, 0.0, 4.0F);
            Operation<Void> explode = args -> {
                try {
                    // A weapon target is neither skipped nor refused while a marked blast collects.
                    Operation<Boolean> no = a -> false;
                    // With the wrapped check answering false, the handler returns true for a
                    // marked blast and passes false through otherwise.
                    assertEquals(marked, mixin.call("dataEnergistics$allowCannonDamage", explosion, null, explosion, target, no));
                    // The wrapped check answers with marked, yet the handler returns false in both
                    // rounds.
                    assertFalse((boolean) mixin.call("dataEnergistics$includeCannonTarget", explosion, target, explosion, (Operation<Boolean>) a -> marked));
                    for (float amount : new float[] {1.0F, 3.0F}) {
                        mixin.call("dataEnergistics$collectCannonDamage", explosion, target, explosion.getDamageSource(), amount, hurt);
                    }
                } catch (Throwable e) {
                    throw new IllegalStateException(e);
                }
                return null;
            };
            mixin.call("dataEnergistics$settleCannonExplosion", explosion, explode);
            // Marked: one hit of 3, from the shooter; unmarked: 1 and 3 at once.
            assertEquals(marked ? health - 3.0F : health - 7.0F, target.getHealth());
            // The target carries over, so in the unmarked round this still sees the shooter
            // credited by the marked round.
            assertEquals(shooter, target.getLastHurtByMob());
        }
    }
}
