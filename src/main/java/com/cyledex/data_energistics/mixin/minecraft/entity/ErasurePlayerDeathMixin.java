/*
 * Replaces ServerPlayer.die for players whose ErasureState blocks recovery. It rebuilds the player
 * death sequence while reporting each phase to ErasureState, and takes kill credit from the
 * ErasureContext initiator instead. Players without a blocking state die normally. After
 * restoreFrom copies the old player onto the new one, the erasure attachments are cleared from the
 * new player.
 */
package com.cyledex.data_energistics.mixin.minecraft.entity;

import com.cyledex.data_energistics.common.combat.erasure.lifecycle.ErasureAttachments;
import com.cyledex.data_energistics.common.combat.erasure.lifecycle.ErasureContext;
import com.cyledex.data_energistics.common.combat.erasure.lifecycle.ErasureState;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.authlib.GameProfile;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.PacketSendListener;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.protocol.game.ClientboundPlayerCombatKillPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.scores.ScoreAccess;
import net.minecraft.world.scores.Team;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;
import net.neoforged.neoforge.common.CommonHooks;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(ServerPlayer.class)
public abstract class ErasurePlayerDeathMixin extends Player {
    /**
     * This constructor only exists because the mixin extends Player.
     */
    protected ErasurePlayerDeathMixin(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(level, pos, yRot, gameProfile);
    }

    @WrapMethod(method = "die")
    private void dataEnergistics$routeDeath(DamageSource source, Operation<Void> original) {
        ErasureState state = ErasureAttachments.find((ServerPlayer) (Object) this);
        // With no state, or a state that allows recovery, vanilla death runs.
        if (state == null || !state.blocksRecovery()) {
            original.call(source);
            return;
        }
        ErasureContext context = ErasureContext.current((ServerPlayer) (Object) this, source);
        // With no context, or when entry is refused, the death is dropped, with no vanilla
        // fallback.
        if (context == null || !state.enterDeathCall()) {
            return;
        }
        try {
            dataEnergistics$settleErasureDeath((ServerPlayer) (Object) this, source, context);
        } finally {
            // The finally block runs exitDeathCall even if settling throws.
            state.exitDeathCall();
        }
    }

    @Unique
    private void dataEnergistics$settleErasureDeath(ServerPlayer player, DamageSource source, ErasureContext context) {
        ErasureState state = context.state();
        state.beginDeathSideEffects();
        // Damage is recorded against the health from the start of the erasure. The die event and
        // the NeoForge hook come before any state transition, and the hook's result is ignored.
        getCombatTracker().recordDamage(source, context.initialHealth());
        level().gameEvent(player, GameEvent.ENTITY_DIE, position());
        CommonHooks.onLivingDeath(player, source);
        state.deathHookReturned();
        state.enterDeathBody();

        if (level().getGameRules().getBoolean(GameRules.RULE_SHOWDEATHMESSAGES)) {
            Component deathMessage = getCombatTracker().getDeathMessage();
            // If the kill packet fails to send, exceptionallySend swaps in a short message that
            // carries the first 256 characters of the death message in its hover text.
            player.connection.send(
                    new ClientboundPlayerCombatKillPacket(getId(), deathMessage),
                    PacketSendListener.exceptionallySend(() -> {
                        Component worldMessage = Component.translatable(
                                "death.attack.message_too_long",
                                Component.literal(deathMessage.getString(256)).withStyle(ChatFormatting.YELLOW));
                        Component singlePlayerMessage = Component.translatable(
                                "death.attack.even_more_magic",
                                getDisplayName()).withStyle(
                                style -> style.withHoverEvent(
                                        new HoverEvent(HoverEvent.Action.SHOW_TEXT, worldMessage)));
                        return new ClientboundPlayerCombatKillPacket(getId(), singlePlayerMessage);
                    }));
            Team team = getTeam();
            // A null team or ALWAYS broadcasts to everyone, HIDE_FOR_OTHER_TEAMS sends only to the
            // player's team, and HIDE_FOR_OWN_TEAM sends to everyone outside it. Any other
            // visibility sends no broadcast.
            if (team == null || team.getDeathMessageVisibility() == Team.Visibility.ALWAYS) {
                player.getServer().getPlayerList().broadcastSystemMessage(deathMessage, false);
            } else if (team.getDeathMessageVisibility() == Team.Visibility.HIDE_FOR_OTHER_TEAMS) {
                player.getServer().getPlayerList().broadcastSystemToTeam(this, deathMessage);
            } else if (team.getDeathMessageVisibility() == Team.Visibility.HIDE_FOR_OWN_TEAM) {
                player.getServer().getPlayerList().broadcastSystemToAllExceptTeam(this, deathMessage);
            }
        } else {
            // The client still receives the kill packet, with an empty message.
            player.connection.send(
                    new ClientboundPlayerCombatKillPacket(getId(), CommonComponents.EMPTY));
        }

        removeEntitiesOnShoulder();
        if (level().getGameRules().getBoolean(GameRules.RULE_FORGIVE_DEAD_PLAYERS)) {
            // Neutral mobs are told of the death only under the forgiveDeadPlayers rule.
            player.tellNeutralMobsThatIDied();
        }
        if (!isSpectator()) {
            // This call goes through the LivingEntity dropAllDeathLoot wrapper, which records the
            // inventory for retention and routes erasure drops. Spectators skip it.
            dropAllDeathLoot(player.serverLevel(), source);
        }
        // Every DEATH_COUNT objective that tracks this player is incremented.
        getScoreboard().forAllObjectives(
                ObjectiveCriteria.DEATH_COUNT, this, ScoreAccess::increment);

        // Kill credit comes from the erasure context rather than the combat tracker.
        LivingEntity killCredit = context.initiator();
        // With no initiator, there is no killed-by stat, no kill score and no wither rose.
        if (killCredit != null) {
            awardStat(Stats.ENTITY_KILLED_BY.get(killCredit.getType()));
            killCredit.awardKillScore(this, deathScore, source);
            createWitherRose(killCredit);
        }

        level().broadcastEntityEvent(this, (byte) 3);
        // Death statistics and time-since counters are reset, fire and freezing are cleared, and
        // the death location is stored, all before the state is marked complete.
        awardStat(Stats.DEATHS);
        resetStat(Stats.CUSTOM.get(Stats.TIME_SINCE_DEATH));
        resetStat(Stats.CUSTOM.get(Stats.TIME_SINCE_REST));
        clearFire();
        setTicksFrozen(0);
        setSharedFlagOnFire(false);
        getCombatTracker().recheckStatus();
        setLastDeathLocation(
                Optional.of(GlobalPos.of(level().dimension(), blockPosition())));
        // This line is reached only if every step above succeeded. exitDeathCall runs in the
        // caller either way.
        state.completeDeathBody();
    }

    @WrapMethod(method = "restoreFrom")
    private void dataEnergistics$releaseNewLife(
            ServerPlayer oldPlayer, boolean keepEverything, Operation<Void> original) {
        // Attachments are cleared after the copy, so anything restoreFrom carried over from the
        // old player is removed.
        original.call(oldPlayer, keepEverything);
        ErasureAttachments.clear(this);
    }
}
