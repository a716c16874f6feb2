/*
 * Runs the sanctifier's charged secondary attack and its aftermath. startCharge spawns a blade and
 * records a Charge attachment, chargeTick draws AE power and escalates a life reduction effect on
 * each tick of use, and release fires the strike only after a full 200-tick charge; finishCharge
 * is the shared cleanup used by release, the tick handler, login and logout. execute erases a
 * target player and, on a completed death, leaves a Respawn attachment that the respawn and tick
 * handlers turn into a spectator countdown. Kills by that path or by sanctifier melee grant
 * stacking reward effects.
 */
package com.cyledex.data_energistics.common.item.powered.sanctifier;

import appeng.api.config.Actionable;

import com.cyledex.data_energistics.common.combat.erasure.EntityErasure;
import com.cyledex.data_energistics.common.combat.erasure.strike.ErasureOutcome;
import com.cyledex.data_energistics.common.combat.erasure.strike.ErasureStrike;
import com.cyledex.data_energistics.common.data.DEAttachments;
import com.cyledex.data_energistics.common.data.DEDataComponents;
import com.cyledex.data_energistics.common.data.DEItems;
import com.cyledex.data_energistics.common.data.DEMobEffects;
import com.cyledex.data_energistics.common.entity.projectile.SanctifierBladeEntity;
import com.cyledex.data_energistics.common.item.powered.PoweredSwordItem;
import com.cyledex.data_energistics.common.item.powered.sanctifier.SanctifierAttachments.Charge;
import com.cyledex.data_energistics.common.item.powered.sanctifier.SanctifierAttachments.Respawn;
import com.cyledex.data_energistics.common.item.powered.sanctifier.SanctifierAttachments.Rewards;

import it.unimi.dsi.fastutil.objects.ObjectSets;

import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.jspecify.annotations.Nullable;

public final class SanctifierCombat {
    public static boolean startCharge(final ServerPlayer player, final ItemStack stack) {
        if (!SanctifierBladeRecovery.get(player.server).canCharge(player, stack)) return false;

        // Ends any leftover charge so its blade stops charging and its infinite effect becomes
        // timed before the new Charge attachment replaces it.
        finishCharge(player);
        final SanctifierBladeEntity blade = new SanctifierBladeEntity(player, stack);
        // If the level refuses the entity, nothing is recorded and the stack stays untagged.
        if (!player.level().addFreshEntity(blade)) return false;

        SanctifierBladeRecovery.get(player.server).launch(player, stack, blade.getUUID());
        player.setData(DEAttachments.SANCTIFIER_CHARGE, new Charge(blade.getUUID(), 0));
        player.swing(player.getMainArm() == HumanoidArm.RIGHT ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND, true);

        return true;
    }

    private static @Nullable SanctifierBladeEntity chargingBlade(final ServerPlayer player) {
        if (!player.hasData(DEAttachments.SANCTIFIER_CHARGE)) return null;
        // The blade is looked up only in the player's current level, so a blade in another
        // dimension reads as absent.
        final Entity entity = player.serverLevel().getEntity(player.getData(DEAttachments.SANCTIFIER_CHARGE).blade());

        return entity instanceof final SanctifierBladeEntity blade && SanctifierBladeRecovery.get(player.server)
                .belongsTo(blade.getUUID(), player.getUUID()) ? blade : null;
    }

    public static void chargeTick(final ServerPlayer player, final ItemStack stack) {
        final var blade = chargingBlade(player);

        // Any mismatch ends the charge and stops use: the blade is gone or no longer charging, or
        // the used stack is tagged with a different blade.
        if (blade == null || !blade.isCharging() || !blade.getUUID().equals(stack.get(DEDataComponents.SANCTIFIER_BLADE.get()))) {
            finishCharge(player);
            player.stopUsingItem();

            return;
        }

        final int previous = player.getData(DEAttachments.SANCTIFIER_CHARGE).ticks();
        // Power is drawn only below 200 ticks, 12 AE per tick or 2400 AE for a full charge; the
        // simulated check means power is taken only when the full 12 is available.
        if (previous < 200) {
            final PoweredSwordItem item = (PoweredSwordItem) stack.getItem();

            if (item.extractAEPower(stack, 12.0,
                    Actionable.SIMULATE) < 12.0) {
                finishCharge(player);
                player.stopUsingItem();

                return;
            }

            item.extractAEPower(stack, 12.0, Actionable.MODULATE);
        }

        final int ticks = Math.min(200, previous + 1);
        player.setData(DEAttachments.SANCTIFIER_CHARGE, new Charge(blade.getUUID(), ticks));

        // The amplifier steps up every 50 ticks: ticks 0 to 49 give 0, tick 100 gives 2, and tick
        // 200 reaches the cap of 4.
        final int amplifier = Math.min(4, ticks / 50);
        final MobEffectInstance current = player.getEffect(DEMobEffects.LIFE_REDUCTION);
        // Clamping to the current amplifier never lowers a stronger effect already present; an
        // existing level 3 stays 3 at tick 60.
        final int level = current == null ? amplifier : Math.clamp(current.getAmplifier(), amplifier, 4);

        // Reapplies only when the level differs or the effect is not infinite, instead of every
        // tick; a duration of -1 means infinite.
        if (current == null || current.getAmplifier() != level || !current.isInfiniteDuration()) {
            player.removeEffect(DEMobEffects.LIFE_REDUCTION);
            player.addEffect(new MobEffectInstance(DEMobEffects.LIFE_REDUCTION, -1, level, false, false, true));
        }

        if (player.getHealth() > player.getMaxHealth()) player.setHealth(player.getMaxHealth());
    }

    public static boolean finishCharge(final ServerPlayer player) {
        final var blade = chargingBlade(player);

        if (blade != null) blade.cancelCharge();
        // Ticks are read before the attachment is removed; a player with no charge yields 0 and
        // the effect is left alone.
        final int ticks = player.hasData(DEAttachments.SANCTIFIER_CHARGE) ? player.getData(DEAttachments.SANCTIFIER_CHARGE).ticks() : 0;
        player.removeData(DEAttachments.SANCTIFIER_CHARGE);

        final MobEffectInstance effect = player.getEffect(DEMobEffects.LIFE_REDUCTION);
        // Converts the infinite charge effect into an 800-tick one at the same amplifier.
        if (ticks > 0 && effect != null) {
            final int amplifier = effect.getAmplifier();

            player.removeEffect(DEMobEffects.LIFE_REDUCTION);
            player.addEffect(new MobEffectInstance(DEMobEffects.LIFE_REDUCTION, 800, amplifier, false, false, true));
        }

        // True only for a charge that reached the 200-tick cap.
        return ticks >= 200;
    }

    public static void release(final ServerPlayer player, final ItemStack stack, final int elapsed) {
        // The blade must be fetched before finishCharge removes the Charge attachment that
        // chargingBlade reads.
        final var blade = chargingBlade(player);
        final boolean completed = finishCharge(player);

        // The strike needs a completed charge, a use time of at least 200 ticks, and the blade
        // still tagged on the released stack.
        if (completed && elapsed >= 200 && blade != null &&
                blade.getUUID().equals(stack.get(DEDataComponents.SANCTIFIER_BLADE.get())))
            blade.beginStrike(player);
    }

    public static void execute(final ServerPlayer caster, final ServerPlayer target) {
        if (!target.isAlive() || target.isSpectator() || target.isCreative() || !caster.canHarmPlayer(target)) return;

        // The pending Respawn is set before erasure so it is already present when the resulting
        // death and respawn happen; the finally block drops it whenever the death did not
        // complete, including when erasure throws.
        target.setData(DEAttachments.SANCTIFIER_RESPAWN, new Respawn(400, target.gameMode.getGameModeForPlayer(), true));

        ErasureOutcome outcome = ErasureOutcome.FAILED_BEFORE_COMMIT;

        try {
            outcome = EntityErasure.eraseHit(target, new ErasureStrike(UUID.randomUUID(), caster.getUUID(),
                    ObjectSets.singleton(caster.getUUID())));
        } finally {
            if (outcome != ErasureOutcome.PLAYER_DEATH_COMPLETED) target.removeData(DEAttachments.SANCTIFIER_RESPAWN);
        }

        if (outcome == ErasureOutcome.PLAYER_DEATH_COMPLETED) rewardKill(caster);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onDeath(final LivingDeathEvent event) {
        // Runs at lowest priority; only player victims killed by a player are considered.
        if (!(event.getEntity() instanceof ServerPlayer) || !(event.getSource().getEntity() instanceof final ServerPlayer killer))
            return;

        // Counts only direct melee hits made with a sanctifier in the killer's main hand.
        final boolean melee = event.getSource().is(DamageTypes.PLAYER_ATTACK) && event.getSource().getDirectEntity() == killer &&
                killer.getMainHandItem().is(DEItems.DATA_SANCTIFIER.get());

        if (melee) rewardKill(killer);
    }

    private static void rewardKill(final ServerPlayer killer) {
        final long now = killer.server.overworld().getGameTime();
        final Rewards previous = killer.getData(DEAttachments.SANCTIFIER_REWARDS);
        final long oldEnd = previous.end();
        // Within an open window the streak rises and the duration is the time left plus 60 ticks,
        // so end at now + 100 with streak 1 gives streak 2 and 160 ticks; otherwise the streak
        // resets to 0 for 400 ticks.
        final int streak = oldEnd > now ? Math.incrementExact(previous.streak()) : 0;
        final int duration = oldEnd > now ? (int) Math.min(Integer.MAX_VALUE, oldEnd - now + 60L) : 400;

        killer.setData(DEAttachments.SANCTIFIER_REWARDS, new Rewards(now + duration, streak));
        // With streak 0 the amplifiers are 2, 2, 1 and 3; each streak step adds one to all four.
        reward(killer, MobEffects.DAMAGE_BOOST, duration, 2 + streak);
        reward(killer, MobEffects.MOVEMENT_SPEED, duration, 2 + streak);
        reward(killer, MobEffects.DAMAGE_RESISTANCE, duration, 1 + streak);
        reward(killer, DEMobEffects.DATA_OVERLOAD, duration, 3 + streak);
    }

    private static void reward(final ServerPlayer player, final Holder<MobEffect> effect, final int duration, final int amplifier) {
        player.addEffect(new MobEffectInstance(effect, duration, amplifier, false, true, true));
    }

    @SubscribeEvent
    public void tick(final PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof final ServerPlayer player)) return;

        // Ends the charge as soon as the player is no longer using a sanctifier, whatever the
        // cause.
        if (player.hasData(DEAttachments.SANCTIFIER_CHARGE) &&
                (!player.isUsingItem() || !player.getUseItem().is(DEItems.DATA_SANCTIFIER.get())))
            finishCharge(player);

        if (!player.hasData(DEAttachments.SANCTIFIER_RESPAWN)) return;

        final Respawn respawn = player.getData(DEAttachments.SANCTIFIER_RESPAWN);
        // Pending means the player has not respawned yet; the countdown only starts once the
        // respawn handler clears the flag.
        if (respawn.pending()) return;

        final int remaining = respawn.ticks() - 1;
        if (remaining == 0) {
            // The attachment is removed before the mode is restored, because gameModeChange
            // cancels non-spectator changes while it is present and not pending.
            player.removeData(DEAttachments.SANCTIFIER_RESPAWN);
            player.setGameMode(respawn.originalMode());
        } else {
            player.setData(DEAttachments.SANCTIFIER_RESPAWN, new Respawn(remaining, respawn.originalMode(), false));
            if (!player.isSpectator()) player.setGameMode(GameType.SPECTATOR);
            // Shows the remaining seconds every 20 ticks; counting down from 400, the first
            // message comes at 380 and reads 19.
            if (remaining % 20 == 0) player.displayClientMessage(
                    Component.translatable("message.data_energistics.sanctifier_respawn", remaining / 20), true);
        }
    }

    @SubscribeEvent
    public void login(final PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof final ServerPlayer player) finishCharge(player);
    }

    @SubscribeEvent
    public void respawn(final PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof final ServerPlayer player)) return;

        if (!player.hasData(DEAttachments.SANCTIFIER_RESPAWN)) return;

        final Respawn respawn = player.getData(DEAttachments.SANCTIFIER_RESPAWN);
        if (!respawn.pending()) return;

        // Hardcore servers skip the countdown and just drop the attachment.
        if (player.server.isHardcore()) {
            player.removeData(DEAttachments.SANCTIFIER_RESPAWN);
            return;
        }

        player.setData(DEAttachments.SANCTIFIER_RESPAWN, new Respawn(respawn.ticks(), respawn.originalMode(), false));
        player.setGameMode(GameType.SPECTATOR);
    }

    @SubscribeEvent
    public void logout(final PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof final ServerPlayer player) finishCharge(player);
    }

    @SubscribeEvent
    public void gameModeChange(final PlayerEvent.PlayerChangeGameModeEvent event) {
        // Blocks leaving spectator while a countdown runs; the tick handler's own switches to
        // spectator still pass.
        if (event.getEntity().hasData(DEAttachments.SANCTIFIER_RESPAWN) &&
                !event.getEntity().getData(DEAttachments.SANCTIFIER_RESPAWN).pending() &&
                event.getNewGameMode() != GameType.SPECTATOR)
            event.setCanceled(true);
    }
}
