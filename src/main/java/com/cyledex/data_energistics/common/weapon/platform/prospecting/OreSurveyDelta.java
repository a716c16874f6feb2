/*
 * Carries one ore survey update for a player: a reset flag, the sections whose contents changed,
 * and the keys of sections that are no longer reported. PlatformOreSurvey sets reset on the first
 * active tick and after a filter or radius change.
 */
package com.cyledex.data_energistics.common.weapon.platform.prospecting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongList;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public record OreSurveyDelta(boolean reset, ObjectList<OreSection> sections, LongList removed) {
	public static final Codec<OreSurveyDelta> CODEC = RecordCodecBuilder.create(instance -> instance.group(
			Codec.BOOL.fieldOf("reset").forGetter(OreSurveyDelta::reset),
			OreSection.CODEC.listOf(0, 16).<ObjectList<OreSection>>xmap(ObjectArrayList::new, v -> v).fieldOf("sections").forGetter(OreSurveyDelta::sections),
			Codec.LONG.listOf().<LongList>xmap(LongArrayList::new, v -> v).fieldOf("removed").forGetter(OreSurveyDelta::removed)
	).apply(instance, OreSurveyDelta::new));
	public static final StreamCodec<RegistryFriendlyByteBuf, OreSurveyDelta> STREAM_CODEC = ByteBufCodecs.fromCodecWithRegistries(CODEC);
}
