/*
 * Drives CannonReactorDamageMixin through an anonymous subclass whose enclosing explosion is set
 * by reflection; its settle and collect handlers are also invoked reflectively. wave runs settle
 * around an execute operation that feeds three hits through collect, then returns how many hits
 * reached hurt at once. For the cannon's explosion every hit is held, and only each target's
 * strongest is applied, credited to the shooter. For a plain ProcessExplosion every hit lands
 * immediately.
 */
package com.cyledex.data_energistics.mixin.technology.draconicevolution;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brandon3055.draconicevolution.blocks.reactor.ProcessExplosion;
import com.cyledex.data_energistics.integration.technology.draconicevolution.weapon.DraconicReactorPayload;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.authlib.GameProfile;

import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The reactor wave of a cannon's Draconic payload, as the mixin wraps the wave's execute and its hurt calls. */
class CannonReactorDamageMixinTest {
    /**
     * The same bare mob type as DomainStasisMixinsTest's, kept private here.
     */
    private static final EntityType<LivingEntity> MOB = EntityType.Builder.<LivingEntity>of(
            (type, level) -> new LivingEntity(type, level) { }, MobCategory.MONSTER).sized(0.6F, 1.8F).build("mob");

    @BeforeAll
    static void start() throws Exception {
        // Started once; each test builds its own server in its temporary world.
        StandInLoader.start(Dist.DEDICATED_SERVER);
    }

    /**
     * getDeclaredMethod finds only methods declared on CannonReactorDamageMixin itself, and
     * setAccessible allows calling handlers that are not public.
     */
    private static Method method(String name, Class<?>... parameters) throws Exception {
        Method method = CannonReactorDamageMixin.class.getDeclaredMethod(name, parameters);
        method.setAccessible(true);
        return method;
    }

    /** Runs one wave of the explosion: hits of 4 and 9 on the first target, 5 on the second. */
    private static int wave(ProcessExplosion explosion, LivingEntity first, LivingEntity second) throws Exception {
        var mixin = new CannonReactorDamageMixin() { };
        // The handlers reach the explosion through the field this$0, so it is set to the explosion
        // under test before any call.
        var enclosing = CannonReactorDamageMixin.class.getDeclaredField("this$0");
        enclosing.setAccessible(true);
        enclosing.set(mixin, explosion);
        Method settle = method("dataEnergistics$settleCannonWave", Object[].class, Operation.class);
        Method collect = method("dataEnergistics$collectCannonWave", Entity.class, DamageSource.class, float.class, Operation.class);
        // Counts the hits that reached the wrapped hurt during the wave, that is, damage applied
        // on the spot.
        var immediate = new AtomicInteger();
        Operation<Boolean> hurt = args -> {
            immediate.incrementAndGet();
            return ((Entity) args[0]).hurt((DamageSource) args[1], (float) args[2]);
        };
        DamageSource blast = first.damageSources().magic();
        // The wrapped execute collects the three hits in order, and reflective failures are
        // rethrown unchecked.
        Operation<Void> execute = args -> {
            try {
                for (var hit : new Object[][] {{first, 4.0F}, {first, 9.0F}, {second, 5.0F}}) {
                    collect.invoke(mixin, hit[0], blast, hit[1], hurt);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            return null;
        };
        // settle runs execute inside itself, so every collect call happens while the wave is being
        // settled.
        settle.invoke(mixin, new Object[] { new Object[0] }, execute);
        return immediate.get();
    }

    @Test
    void aCannonWaveKeepsTheStrongestHitPerTargetAndAppliesItOnceForTheShooter(@TempDir Path world) throws Exception {
        ServerLevel level = new MinecraftServer(world).overworld();
        var shooter = new ServerPlayer(level.getServer(), level, new GameProfile(UUID.randomUUID(), "shooter"), ClientInformation.createDefault());
        var first = MOB.create(level);
        var second = MOB.create(level);
        level.addFreshEntity(first);
        level.addFreshEntity(second);
        float health = first.getHealth();

        // The cannon's explosion carries the shooter, who is expected to receive the credit.
        var cannon = new DraconicReactorPayload.CannonReactorExplosion(BlockPos.ZERO, 8, level, 0, shooter);
        // No hit reached hurt during the wave; all three were held.
        assertEquals(0, wave(cannon, first, second));
        // Worked: of the 4 and 9 on the first target, only 9 is applied, not 13; the second target
        // loses its single 5.
        assertEquals(health - 9.0F, first.getHealth());
        assertEquals(health - 5.0F, second.getHealth());
        assertEquals(shooter, first.getLastHurtByMob());

        // Any other reactor explosion hurts at once, hit by hit.
        var plain = MOB.create(level);
        level.addFreshEntity(plain);
        // All three hits go to hurt at once; the second target is a mob that was never added to
        // the level.
        assertEquals(3, wave(new ProcessExplosion(BlockPos.ZERO, 8, level, 0), plain, MOB.create(level)));
        // Both hits on the plain target land: 4 + 9 = 13 off the same starting health.
        assertEquals(health - 13.0F, plain.getHealth());
    }
}
