/*
 * Platform-wide ability configuration: an enabled-abilities bitmask, scan radius, domain size in
 * chunks, maximum flight speed and a permanent-flight toggle. It has a builder for modified copies
 * and a codec that enforces each field's allowed range on decode.
 */
package com.cyledex.data_energistics.common.weapon.platform.storage;

import com.cyledex.data_energistics.common.weapon.platform.model.PlatformAbility;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import lombok.Builder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

@Builder(toBuilder = true)
public record PlatformAbilitySettings(
        int enabled,
        int scanRadius,
        int domainChunks,
        float maximumFlightSpeed,
        boolean permanentFlight
) {
    /**
     * No abilities enabled (mask 0), scan radius 384 (the codec's maximum), a 3-chunk domain,
     * flight speed 1.2 and no permanent flight.
     */
    public static final PlatformAbilitySettings DEFAULT = new PlatformAbilitySettings(0, 384, 3, 1.2f, false);
    /**
     * The domain range 3 to 5 would admit 4, but validate then rejects it, so only 3 or 5 decode.
     * Scan radius must be 16 to 384 and flight speed 0.28 to 5.0.
     */
    public static final Codec<PlatformAbilitySettings> CODEC = RecordCodecBuilder.create(i -> i.group(
            PlatformAbility.FLAGS_CODEC.fieldOf("enabled").forGetter(PlatformAbilitySettings::enabled),
            Codec.intRange(16, 384).fieldOf("scan_radius").forGetter(PlatformAbilitySettings::scanRadius),
            Codec.intRange(3, 5).validate(value -> value == 3 || value == 5 ? DataResult.success(value) : DataResult.error(() -> "Invalid domain size")).fieldOf("domain_chunks").forGetter(PlatformAbilitySettings::domainChunks),
            Codec.floatRange(0.28f, 5.0f).fieldOf("maximum_flight_speed").forGetter(PlatformAbilitySettings::maximumFlightSpeed),
            Codec.BOOL.fieldOf("permanent_flight").forGetter(PlatformAbilitySettings::permanentFlight)
    ).apply(i, PlatformAbilitySettings::new));
    public static final StreamCodec<RegistryFriendlyByteBuf, PlatformAbilitySettings> STREAM_CODEC = ByteBufCodecs.fromCodecWithRegistries(CODEC);

    public boolean enabled(PlatformAbility ability) {
        // True when the enabled mask shares any bit with the ability's flag.
        return (enabled & ability.flag) != 0;
    }
}
