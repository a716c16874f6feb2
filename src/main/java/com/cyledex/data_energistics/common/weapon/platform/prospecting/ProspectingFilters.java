/*
 * Lists the rows that choose which blocks prospecting looks for, each row naming a block ID or a
 * block tag. DEFAULT selects the common ore tag, and the codec reads and writes up to 64 rows.
 */
package com.cyledex.data_energistics.common.weapon.platform.prospecting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;
import it.unimi.dsi.fastutil.objects.ObjectLists;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.Tags;

/** EMPTY is a blank row; each row selects at most one of a block or a tag. */
public record ProspectingFilters(ObjectList<Entry> entries) {
	public static final Entry EMPTY = new Entry(Optional.empty(), Optional.empty());
	public static final ProspectingFilters DEFAULT = new ProspectingFilters(ObjectList.of(new Entry(Optional.empty(), Optional.of(Tags.Blocks.ORES.location()))));
	public static final Codec<ProspectingFilters> CODEC = Entry.CODEC.listOf(0, 64).xmap(values -> new ProspectingFilters(new ObjectArrayList<>(values)), ProspectingFilters::entries);

	public ProspectingFilters {
		// Copies into an unmodifiable list so that later changes to the caller's list cannot alter
		// a filter used as a map key in OreSectionCache.
		entries = ObjectLists.unmodifiable(new ObjectArrayList<>(entries));
	}

	public record Entry(Optional<ResourceLocation> block, Optional<ResourceLocation> tag) {
		public static final Codec<Entry> CODEC = RecordCodecBuilder.<Entry>create(instance -> instance.group(
				ResourceLocation.CODEC.optionalFieldOf("block").forGetter(Entry::block),
				ResourceLocation.CODEC.optionalFieldOf("tag").forGetter(Entry::tag)
		).apply(instance, Entry::new)).validate(entry -> entry.block().isPresent() && entry.tag().isPresent() ? DataResult.error(() -> "Prospecting rows cannot select both block and tag") : DataResult.success(entry));
	}
}
