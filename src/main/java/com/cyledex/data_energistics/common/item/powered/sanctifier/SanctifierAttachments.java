/*
 * Defines the codec-backed records that SanctifierCombat stores as player attachments: an
 * in-progress blade charge, a kill-reward window with its streak, and a spectator respawn
 * countdown. Each codec bounds its fields, so stored data outside those ranges fails to decode.
 */
package com.cyledex.data_energistics.common.item.powered.sanctifier;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.world.level.GameType;

public final class SanctifierAttachments {
    private SanctifierAttachments(){}

    /**
     * ticks counts charge progress; SanctifierCombat.chargeTick caps it at 200, the same bound
     * this codec enforces.
     */
    public record Charge(UUID blade, int ticks) {
        public static final Codec<Charge> CODEC = RecordCodecBuilder.create(i -> i.group(
                UUIDUtil.CODEC.fieldOf("blade").forGetter(Charge::blade),
                Codec.intRange(0, 200).fieldOf("ticks").forGetter(Charge::ticks)
        ).apply(i, Charge::new));
    }

    /**
     * end is an overworld game time; the streak bound of Integer.MAX_VALUE - 3 keeps the largest
     * reward amplifier, 3 + streak, within int range.
     */
    public record Rewards(long end, int streak) {
        public static final Codec<Rewards> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.LONG.validate(value -> value >= 0L ?
                        DataResult.success(value) :
                        DataResult.error(() -> "Negative sanctifier reward end")).fieldOf("end").forGetter(Rewards::end),
                Codec.intRange(0, Integer.MAX_VALUE - 3).fieldOf("streak").forGetter(Rewards::streak)
        ).apply(i, Rewards::new));
    }

    public record Respawn(int ticks, GameType originalMode, boolean pending) {
        public static final Codec<Respawn> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.intRange(0, 400).fieldOf("ticks").forGetter(Respawn::ticks),
                GameType.CODEC.fieldOf("original_mode").forGetter(Respawn::originalMode),
                Codec.BOOL.fieldOf("pending").forGetter(Respawn::pending)
        ).apply(i, Respawn::new));
    }
}
