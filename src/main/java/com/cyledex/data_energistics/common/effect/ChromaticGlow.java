/*
 * Keeps a per-entity glow color with an expiry game time in a data attachment and sends it to
 * clients. apply stores the state through accept, adds a 100-tick Glowing effect and sends the
 * color to everyone tracking the target and to the target itself. color reads the state back and
 * gives -1 once it is absent or expired. tracking resends a live state to a player who starts
 * tracking the entity later.
 */
package com.cyledex.data_energistics.common.effect;

import com.cyledex.data_energistics.common.data.DEAttachments;
import com.cyledex.data_energistics.common.network.packets.action.ChromaticGlowPayload;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server-authored color for the Glowing effect, synced to tracking clients.
 */
public final class ChromaticGlow {
    public static void apply(LivingEntity target, int color) {
        // The expiry matches the effect length, so a glow applied at game time 1000 lasts until
        // 1100.
        var until = target.level().getGameTime() + 100L;
        accept(target, color, until);
        target.addEffect(new MobEffectInstance(MobEffects.GLOWING, 100, 0));
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(target,
                new ChromaticGlowPayload(target.getId(), color, until));
    }

    public static void accept(Entity entity, int color, long until) {
        entity.setData(DEAttachments.CHROMATIC_GLOW, new ChromaticGlowState(color, until));
    }

    public static int color(Entity entity) {
        if (!entity.hasData(DEAttachments.CHROMATIC_GLOW)) return -1;
        var state = entity.getData(DEAttachments.CHROMATIC_GLOW);
        // The check is strict, so at game time 1100 a glow with until 1100 already returns -1.
        return state.until() > entity.level().getGameTime() ? state.color() : -1;
    }

    @SubscribeEvent
    public void tracking(PlayerEvent.StartTracking event) {
        var target = event.getTarget();
        if (event.getEntity() instanceof ServerPlayer player && color(target) >= 0) {
            var state = target.getData(DEAttachments.CHROMATIC_GLOW);
            PacketDistributor.sendToPlayer(player,
                    new ChromaticGlowPayload(target.getId(), state.color(), state.until()));
        }
    }
}
