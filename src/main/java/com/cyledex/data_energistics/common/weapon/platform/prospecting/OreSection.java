/*
 * Holds the matching blocks found in one chunk section as two parallel lists, with the packed
 * in-section position and the block state ID for each block at the same index, plus a codec for
 * saving and sending it.
 */
package com.cyledex.data_energistics.common.weapon.platform.prospecting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntList;

/** Positions are packed as x | z << 4 | y << 8; states are block state registry IDs. */
public record OreSection(long section, IntList positions, IntList states) {
	/**
	 * Each list accepts at most 4096 entries, the number of blocks in a 16 by 16 by 16 section.
	 */
	private static final Codec<IntList> INTS = Codec.INT.listOf(0, 4096).xmap(IntArrayList::new, v -> v);
	public static final Codec<OreSection> CODEC = RecordCodecBuilder.create(instance -> instance.group(
			Codec.LONG.fieldOf("section").forGetter(OreSection::section),
			INTS.fieldOf("positions").forGetter(OreSection::positions),
			INTS.fieldOf("states").forGetter(OreSection::states)
	).apply(instance, OreSection::new));

	/**
	 * The two lists are read pairwise by index, so any size mismatch is refused at construction.
	 */
	public OreSection {
		if (positions.size() != states.size()) {
			throw new IllegalArgumentException("Mismatched ore section states");
		}
	}
}
