/*
 * Drives the platform shield's health, damage, combat-source, death and removal mixins by calling
 * their handlers directly through AppliedMixin on a real server and player. shielded builds the
 * wearer. Both tests then read and set the player's SHIELD_HEALTH_WRITES attachment; its settled
 * counter, rejectedDeathAt tick and captured source are the state these mixins share. The server
 * is built once for the class, so players from both tests stay on it, and its game time moves only
 * when a test ticks the overworld.
 */
package com.cyledex.data_energistics.mixin.minecraft.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyledex.data_energistics.common.combat.erasure.lifecycle.ErasureContext;
import com.cyledex.data_energistics.common.data.DEAttachments;
import com.cyledex.data_energistics.common.data.DEDataComponents;
import com.cyledex.data_energistics.common.data.DEItems;
import com.cyledex.data_energistics.common.research.item.ItemResearchUpgrades;
import com.cyledex.data_energistics.common.weapon.platform.model.PlatformAbility;
import com.cyledex.data_energistics.common.weapon.platform.network.PlatformRpc;
import com.cyledex.data_energistics.common.weapon.platform.shield.ShieldState;
import com.cyledex.data_energistics.common.weapon.platform.storage.WeaponPlatformInventory;
import com.cyledex.data_energistics.mixin.AppliedMixin;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.lowdragmc.lowdraglib2.syncdata.rpc.RPCSender;
import com.mojang.authlib.GameProfile;

import it.unimi.dsi.fastutil.objects.ObjectList;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.CombatTracker;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** The platform shield's health mixins: health losses are absorbed, and a death is refused once a tick by an overload. */
class PlatformShieldMixinsTest {
    /**
     * Shared by every test and never rebuilt, so each shielded call adds another player to the
     * same overworld.
     */
    static MinecraftServer server;

    @BeforeAll
    static void start(@TempDir Path world) throws Exception {
        StandInLoader.start(Dist.DEDICATED_SERVER);
        server = new MinecraftServer(world);
    }

    /** A player wearing a platform whose chip researched the shield, turned on in the window, charged to charge. */
    static ServerPlayer shielded(int charge) {
        // A fresh random UUID per call keeps players from different calls distinct on the shared
        // server.
        var player = new ServerPlayer(server, server.overworld(), new GameProfile(UUID.randomUUID(), "owner"), null);
        // The player joins both the player list and the overworld, so the game time read later is
        // the overworld's.
        server.getPlayerList().placeNewPlayer(player);
        server.overworld().addNewPlayer(player);
        var chip = new ItemStack(DEItems.COMPLEXIFIED_BIOCHIPS);
        chip.set(DEDataComponents.RESEARCH_UPGRADES, new ItemResearchUpgrades(ObjectList.of(PlatformAbility.SHIELD.research)));
        var platform = new ItemStack(DEItems.DIGITAL_WEAPON_PLATFORM);
        // The shield-researched chip goes into the platform's chip slot before the platform is
        // worn in the head slot, which is where shield() later looks.
        new WeaponPlatformInventory(platform).insertItem(WeaponPlatformInventory.CHIP_SLOT, chip, false);
        player.setItemSlot(EquipmentSlot.HEAD, platform);
        // The window is opened before the ability request, which selects SHIELD by its ordinal.
        PlatformRpc.request(RPCSender.ofClient(player), PlatformRpc.OPEN, 0, 0);
        PlatformRpc.request(RPCSender.ofClient(player), PlatformRpc.ABILITY, 0, PlatformAbility.SHIELD.ordinal());
        // This is set after both requests, so whatever shield state they left is replaced by
        // exactly the wanted charge, a second field of 0 and the on flag.
        platform.set(DEDataComponents.PLATFORM_SHIELD, new ShieldState(charge, 0, true));
        return player;
    }

    static ShieldState shield(ServerPlayer player) {
        // Returns null if the worn item has no shield component.
        return player.getItemBySlot(EquipmentSlot.HEAD).get(DEDataComponents.PLATFORM_SHIELD);
    }

    /**
     * Runs one handler with a single argument and a cancellable CallbackInfo named after it, then
     * reports whether the handler cancelled; this is how the death and removal mixins refuse their
     * call.
     */
    static boolean cancelled(AppliedMixin mixin, String handler, Object self, Object argument) throws Throwable {
        var callback = new CallbackInfo(handler, true);
        mixin.call(handler, self, argument, callback);
        return callback.isCancelled();
    }

    @Test
    void healthLossesAreAbsorbedWhileChargedButSettledWritesAndHealsPass() throws Throwable {
        var health = new AppliedMixin(PlatformShieldHealthMixin.class, LivingEntity.class);
        var player = shielded(10);
        var writes = player.getData(DEAttachments.SHIELD_HEALTH_WRITES);
        // The wrapped setHealth really writes the health, so the player's health afterwards shows
        // whether the handler passed the write on or swallowed it.
        Operation<Void> write = args -> {
            player.setHealth((float) args[0]);
            return null;
        };
        // Captured before any write, so each absorbed loss can be checked as leaving health at
        // full.
        float max = player.getMaxHealth();
        health.call("dataEnergistics$directHealth", player, 14.0F, write);
        assertEquals(max, player.getHealth(), "a loss under 100 costs no charge but needs some");
        // A write of 0 would kill. It is swallowed like the loss before it, and the attachment
        // also notes the current game time so that the same tick's death can be refused.
        health.call("dataEnergistics$directHealth", player, 0.0F, write);
        assertEquals(max, player.getHealth());
        assertEquals(player.level().getGameTime(), writes.rejectedDeathAt, "a lethal write turned non-lethal rejects this tick's death");

        // The write inside an accepted damage tick is settled and passes whole.
        new AppliedMixin(PlatformShieldDamageMixin.class, Player.class).call("dataEnergistics$settledHealth", player, player, 12.0F,
                (Operation<Void>) args -> {
                    try {
                        // The damage mixin has raised settled to 1 before calling its wrapped
                        // write, so the nested direct write sees an accepted damage tick and lets
                        // 12 through.
                        assertEquals(1, writes.settled);
                        // args[1] is the new health, since the first wrapped argument is the
                        // player.
                        return (Void) health.call("dataEnergistics$directHealth", player, args[1], write);
                    } catch (Throwable e) {
                        throw new IllegalStateException(e);
                    }
                });
        assertEquals(12.0F, player.getHealth());
        // settled drops back to 0 once the damage call returns, so later direct losses are
        // absorbed again.
        assertEquals(0, writes.settled);
        // 16 is above the current 12, so it counts as healing and passes even though charge
        // remains.
        health.call("dataEnergistics$directHealth", player, 16.0F, write);
        assertEquals(16.0F, player.getHealth(), "healing passes");

        // The combat tracker's source is kept with its tick; an empty shield lets the loss through.
        var source = player.damageSources().magic();
        new AppliedMixin(PlatformShieldCombatSourceMixin.class, CombatTracker.class)
                .call("dataEnergistics$captureSource", player.getCombatTracker(), source, 4.0F, new CallbackInfo("recordDamage", false));
        // The recorded source is stored on the attachment, where the health mixins can read it.
        assertSame(source, writes.source);
        // With charge 0 the shield has nothing to absorb with, so the drop from 16 to 10 goes
        // through.
        player.getItemBySlot(EquipmentSlot.HEAD).set(DEDataComponents.PLATFORM_SHIELD, new ShieldState(0, 0, true));
        health.call("dataEnergistics$directHealth", player, 10.0F, write);
        assertEquals(10.0F, player.getHealth());
    }

    @Test
    void aDeathIsRefusedByAnOverloadThenAgainWithoutCostThisTickButNotForAnErasedPlayer() throws Throwable {
        var death = new AppliedMixin(PlatformShieldDeathMixin.class, ServerPlayer.class);
        var removal = new AppliedMixin(PlatformShieldRemovalMixin.class, Entity.class);
        // A charge of 1000 is enough to pay for an overload; the assertion below shows it leaves
        // 300.
        var player = shielded(1000);
        var writes = player.getData(DEAttachments.SHIELD_HEALTH_WRITES);
        var source = player.damageSources().generic();
        // With settled at 1, the death counts as part of an accepted damage tick and is not
        // refused. It is reset to 0 so the checks below run unsettled.
        writes.settled = 1;
        assertFalse(cancelled(death, "dataEnergistics$directDeath", player, source), "a settled death goes through");
        writes.settled = 0;

        player.setHealth(0.0F);
        // Read before the overload, so the expected second shield field can be computed from the
        // same game time.
        long now = server.overworld().getGameTime();
        assertTrue(cancelled(death, "dataEnergistics$directDeath", player, source));
        assertEquals(1.0F, player.getHealth(), "never left alive at zero");
        // The overload took the charge from 1000 down to 300 and stored now + 1200 as the second
        // field.
        assertEquals(new ShieldState(300, now + 1200, true), shield(player));
        // Still within the same game tick, a second death is refused again.
        assertTrue(cancelled(death, "dataEnergistics$directDeath", player, source));
        // A KILLED removal of the saved player is cancelled too, while DISCARDED is left alone, so
        // only death-driven removal is blocked.
        assertTrue(cancelled(removal, "dataEnergistics$forcedRemoval", player, Entity.RemovalReason.KILLED));
        assertFalse(cancelled(removal, "dataEnergistics$forcedRemoval", player, Entity.RemovalReason.DISCARDED));

        // The next tick the overload is cooling down: the death goes through.
        server.overworld().tick(() -> true);
        assertFalse(cancelled(death, "dataEnergistics$directDeath", player, source));
        assertFalse(cancelled(removal, "dataEnergistics$forcedRemoval", player, Entity.RemovalReason.KILLED));

        // An erased player is never saved by its shield.
        var erased = shielded(1000);
        // The erasure context is open only for the try block and is closed after it. While it is
        // open, the shield refuses neither the death nor the KILLED removal.
        try (var context = new ErasureContext(erased, UUID.randomUUID(), UUID.randomUUID(), null)) {
            assertFalse(cancelled(death, "dataEnergistics$directDeath", erased, source));
            assertFalse(cancelled(removal, "dataEnergistics$forcedRemoval", erased, Entity.RemovalReason.KILLED));
        }
    }
}
