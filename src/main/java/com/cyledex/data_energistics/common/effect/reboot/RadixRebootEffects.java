/*
 * Captures and restores a player's status effects and three effect-related attachments: weapon
 * burn, chromatic glow and gun effects. Capture copies each effect instance, and restore copies
 * them again. This way the stored list is never handed to the player and can be restored more than
 * once. The glow is stored relative to game time, so it survives a reboot into a level whose clock
 * differs. Absent attachments are captured as empty states and removed again on restore.
 */
package com.cyledex.data_energistics.common.effect.reboot;

import com.cyledex.data_energistics.common.data.DEAttachments;
import com.cyledex.data_energistics.common.data.DEMobEffects;
import com.cyledex.data_energistics.common.effect.ChromaticGlowState;
import com.cyledex.data_energistics.common.effect.WeaponBurnState;
import com.cyledex.data_energistics.common.network.packets.action.ChromaticGlowPayload;
import com.cyledex.data_energistics.common.weapon.platform.combat.GunEffectState;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectImmutableList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Effects captured on a Radix rewind frame, excluding the reboot effects themselves. Hidden effects are retained
 * recursively, while the glow's end time is stored as a remaining duration.
 */
public record RadixRebootEffects(
    ObjectList<MobEffectInstance> potions,
    WeaponBurnState burn,
    Optional<Glow> glow,
    GunEffectState gun
) {
    /**
     * Potions are written as a plain list and read back into an immutable list. The glow field may
     * be missing.
     */
    public static final Codec<RadixRebootEffects> CODEC = RecordCodecBuilder.create(instance -> instance.group(
        MobEffectInstance.CODEC.listOf().<ObjectList<MobEffectInstance>>xmap(ObjectImmutableList::new, list -> list).fieldOf("potions").forGetter(RadixRebootEffects::potions),
        WeaponBurnState.CODEC.fieldOf("burn").forGetter(RadixRebootEffects::burn),
        Glow.CODEC.optionalFieldOf("glow").forGetter(RadixRebootEffects::glow),
        GunEffectState.CODEC.fieldOf("gun").forGetter(RadixRebootEffects::gun)
    ).apply(instance, RadixRebootEffects::new));

    public static RadixRebootEffects capture(ServerPlayer player) {
        var potions = new ObjectArrayList<MobEffectInstance>();
        // Both reboot effects are skipped so a restore cannot bring back an old reboot or cooldown
        // state.
        for (var instance : player.getActiveEffects()) if (!instance.is(DEMobEffects.RADIX_REBOOT)
            && !instance.is(DEMobEffects.RADIX_REBOOT_COOLDOWN)) potions.add(copyEffect(instance));

        var burn = player.hasData(DEAttachments.WEAPON_BURN) ? player.getData(DEAttachments.WEAPON_BURN) : WeaponBurnState.EMPTY;
        Optional<Glow> glow = Optional.empty();
        if (player.hasData(DEAttachments.CHROMATIC_GLOW)) {
            var state = player.getData(DEAttachments.CHROMATIC_GLOW);
            // For example, a glow ending at tick 1200 captured at tick 1000 stores 200. Restoring
            // at tick 5000 sets its end to 5200.
            var remaining = state.until() - player.level().getGameTime();
            // A negative color or a glow already ended is stored as no glow. This matches the Glow
            // codec's rules.
            if (state.color() >= 0 && remaining > 0) glow = Optional.of(new Glow(state.color(), remaining));
        }
        var gun = player.hasData(DEAttachments.GUN_EFFECTS) ? player.getData(DEAttachments.GUN_EFFECTS) : GunEffectState.EMPTY;
        return new RadixRebootEffects(new ObjectImmutableList<>(potions), burn, glow, gun);
    }

    public void restore(ServerPlayer player) {
        // Clearing first drops effects gained since the capture. The reboot effects, which are
        // never stored, are not put back here.
        player.removeAllEffects();
        for (var instance : potions) player.forceAddEffect(copyEffect(instance), null);

        if (burn.remaining() > 0) player.setData(DEAttachments.WEAPON_BURN, burn);
        else player.removeData(DEAttachments.WEAPON_BURN);
        // With no glow, color −1 and end 0 are still sent, so tracking clients drop any glow they
        // show.
        var color = glow.map(Glow::color).orElse(-1);
        var until = glow.map(value -> player.level().getGameTime() + value.remaining).orElse(0L);
        if (glow.isPresent()) player.setData(DEAttachments.CHROMATIC_GLOW, new ChromaticGlowState(color, until));
        else player.removeData(DEAttachments.CHROMATIC_GLOW);
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, new ChromaticGlowPayload(player.getId(), color, until));

        // Empty gun state is removed rather than stored.
        if (gun.stellar().isPresent() || !gun.echoes().isEmpty()) player.setData(DEAttachments.GUN_EFFECTS, gun);
        else player.removeData(DEAttachments.GUN_EFFECTS);
    }

    private static MobEffectInstance copyEffect(MobEffectInstance source) {
        // Recurses down the chain of hidden effects, so each nested instance is copied too.
        var copy = new MobEffectInstance(source.getEffect(), source.getDuration(), source.getAmplifier(),
            source.isAmbient(), source.isVisible(), source.showIcon(),
            source.hiddenEffect == null ? null : copyEffect(source.hiddenEffect));
        // Replaces the cures the new instance starts with by the source's set, so cures match the
        // captured instance exactly.
        copy.getCures().clear();
        copy.getCures().addAll(source.getCures());
        return copy;
    }

    public record Glow(int color, long remaining) {
        /**
         * Decoding rejects colors outside 0 to 0xFFFFFF and durations that are not positive.
         */
        public static final Codec<Glow> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.intRange(0, 0xFFFFFF).fieldOf("color").forGetter(Glow::color),
            Codec.LONG.validate(value -> value > 0 ? DataResult.success(value) : DataResult.error(() -> "Glow duration must be positive")).fieldOf("remaining").forGetter(Glow::remaining)
        ).apply(instance, Glow::new));
    }
}
