/*
 * Splits a multi-draw command list into runs of consecutive chunk sections that share one stasis
 * domain. section marks where each chunk's commands begin while commands are appended. resolve
 * then walks those marks and merges neighbours whose domains are equal. It returns a reused list
 * that clear or the next resolve overwrites.
 */
package com.cyledex.data_energistics.integration.library.sodium.domain;

import com.cyledex.data_energistics.common.weapon.platform.domain.StasisDomain;

import it.unimi.dsi.fastutil.longs.Long2ObjectFunction;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import java.util.Objects;

import org.jspecify.annotations.Nullable;

final class DomainDrawRanges {
	private final ObjectArrayList<Section> sections = new ObjectArrayList<>();
	private final ObjectArrayList<Range> ranges = new ObjectArrayList<>();

	void clear() {
		sections.clear();
		ranges.clear();
	}

	/**
	 * A chunk that added no commands since the last mark is replaced, and a repeat of the last
	 * chunk is not marked again. For example, section(4, A) then section(4, B) leaves only (4, B).
	 */
	void section(int commands, long key) {
		if (!sections.isEmpty() && sections.getLast().start == commands) sections.removeLast();
		if (sections.isEmpty() || sections.getLast().chunk != key) sections.add(new Section(commands, key));
	}

	/**
	 * For example, take marks (0,A), (3,B) and (7,C), with A and B in domain D, C in none, and 10
	 * commands. The result is (0,7,A,D) and (7,3,C,null); each range keeps the chunk key that
	 * begins its run.
	 */
	ObjectList<Range> resolve(int commands, Long2ObjectFunction<@Nullable StasisDomain> domains) {
		ranges.clear();
		if (sections.isEmpty() || commands == 0) return ranges;
		Section first = sections.getFirst();
		int start = first.start;
		long key = first.chunk;
		StasisDomain domain = domains.get(key);
		for (int index = 1; index < sections.size(); index++) {
			Section section = sections.get(index);
			// A mark at the end owns no commands, so it and anything after it are ignored.
			if (section.start == commands) break;
			StasisDomain next = domains.get(section.chunk);
			if (!Objects.equals(domain, next)) {
				ranges.add(new Range(start, section.start - start, key, domain));
				start = section.start;
				key = section.chunk;
				domain = next;
			}
		}
		// Closes the last open run at the total command count.
		ranges.add(new Range(start, commands - start, key, domain));
		return ranges;
	}

	/**
	 * start is the command index where this chunk's commands begin.
	 */
	private record Section(int start, long chunk) {
	}

	record Range(int start, int count, long chunk, @Nullable StasisDomain domain) {
	}
}
