/*
 * Per-gun configuration: whether it fires, its ammunition type, self and team support toggles,
 * target inheritance and a bitmask of target categories. The Lombok builder with toBuilder gives
 * modified copies. The same codec drives both saving and network sync.
 */
package com.cyledex.data_energistics.common.weapon.platform.storage;

import com.cyledex.data_energistics.common.weapon.platform.model.GunAmmunition;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import lombok.Builder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

@Builder(toBuilder = true)
public record GunSettings(
        boolean enabled,
        GunAmmunition ammunition,
        boolean supportSelf,
        boolean supportTeam,
        boolean inheritTargets,
        int targetMask,
        boolean targetsInitialized
) {
    /**
     * Bit flags combined with OR into targetMask. All five set gives 31, the largest value the
     * codec accepts; HOSTILE | NEUTRAL gives 10.
     */
    public static final int PLAYERS = 1;
    public static final int HOSTILE = 2;
    public static final int FRIENDLY = 4;
    public static final int NEUTRAL = 8;
    public static final int OTHER = 16;

    /**
     * Enabled, AE ammunition, both support toggles and target inheritance on, targeting hostiles
     * only (mask 2), with targetsInitialized false.
     */
    public static final GunSettings DEFAULT = new GunSettings(true, GunAmmunition.AE, true, true, true, HOSTILE, false);
    /**
     * Ammunition is stored by its enum ordinal within 0 to 4, so reordering GunAmmunition
     * constants changes what saved data decodes to. A target mask outside 0 to 31 fails to decode.
     */
    public static final Codec<GunSettings> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.BOOL.fieldOf("enabled").forGetter(GunSettings::enabled),
            Codec.intRange(0, 4)
                    .xmap(id -> GunAmmunition.values()[id], GunAmmunition::ordinal)
                    .fieldOf("ammunition").forGetter(GunSettings::ammunition),
            Codec.BOOL.fieldOf("support_self").forGetter(GunSettings::supportSelf),
            Codec.BOOL.fieldOf("support_team").forGetter(GunSettings::supportTeam),
            Codec.BOOL.fieldOf("inherit_targets").forGetter(GunSettings::inheritTargets),
            Codec.intRange(0, 31).fieldOf("target_mask").forGetter(GunSettings::targetMask),
            Codec.BOOL.fieldOf("targets_initialized").forGetter(GunSettings::targetsInitialized)
    ).apply(i, GunSettings::new));
    public static final StreamCodec<RegistryFriendlyByteBuf, GunSettings> STREAM_CODEC = ByteBufCodecs.fromCodecWithRegistries(CODEC);
}
