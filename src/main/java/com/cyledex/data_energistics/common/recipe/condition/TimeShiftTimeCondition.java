/*
 * Chooses whether a time shift applies at any time, only by day, or only by night, by checking the
 * level's day flag, and stores each choice by its lowercase name.
 */
package com.cyledex.data_energistics.common.recipe.condition;

import com.mojang.serialization.Codec;

import java.util.Locale;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.level.Level;

/**
 * 时移适用的时间条件。
 */
public enum TimeShiftTimeCondition {
	ALL,
	DAY,
	NIGHT;

	/**
	 * Both codecs go through the lowercase name, so an unknown name decodes to ALL rather than
	 * failing.
	 */
	public static final Codec<TimeShiftTimeCondition> CODEC = Codec.STRING.xmap(
		TimeShiftTimeCondition::byName,
		TimeShiftTimeCondition::getName
	);

	public static final StreamCodec<RegistryFriendlyByteBuf, TimeShiftTimeCondition> STREAM_CODEC = StreamCodec.of(
		(buf, value) -> buf.writeUtf(value.getName()),
		buf -> byName(buf.readUtf())
	);

	/** 当前游戏内时间是否满足该条件。 */
	public boolean matches(Level level) {
		return switch (this) {
			case ALL -> true;
			case DAY -> level.isDay();
			case NIGHT -> !level.isDay();
		};
	}

	public String getName() {
		return name().toLowerCase(Locale.ROOT);
	}

	private static TimeShiftTimeCondition byName(String name) {
		for (TimeShiftTimeCondition value : values()) {
			if (value.getName().equals(name))
				return value;
		}
		// An unknown or misspelt name falls back to ALL, which matches at every time of day.
		return ALL;
	}
}
