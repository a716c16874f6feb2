/*
 * Checks how DomainDrawRanges groups Sodium terrain draw commands by the domain each chunk falls
 * in. Sections are recorded as pairs of a command start and a chunk key. resolve then takes the
 * total command count and a map from chunk key to domain. It merges neighbouring chunks that share
 * a domain into one range, and it gives chunks with no domain a null domain.
 */
package com.cyledex.data_energistics.integration.library.sodium.domain;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cyledex.data_energistics.common.weapon.platform.domain.StasisDomain;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.List;
import java.util.UUID;

import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

/** Sodium's terrain commands split into runs drawn through the domain cache or as they are. */
class DomainDrawRangesTest {
    @Test
    void commandsSplitIntoRunsOfTheSameDomain() {
        var domain = new StasisDomain(UUID.randomUUID(), Level.OVERWORLD, 0, 0, 64.5, 3, 1_200L);
        var domains = new Long2ObjectOpenHashMap<StasisDomain>();
        domains.put(1L, domain);
        domains.put(2L, domain);
        var ranges = new DomainDrawRanges();
        ranges.section(0, 9L);  // no command: replaced by the next section at 0
        ranges.section(0, 1L);
        ranges.section(2, 1L);  // same chunk again: merged
        ranges.section(3, 2L);
        ranges.section(5, 3L);
        ranges.section(8, 4L);  // starts at the end: holds nothing
        // Chunks 1 and 2 map to the same domain, so commands 0 to 4 become one range of 5 that
        // keeps the first chunk key, 1. Chunk 3 has no entry, so commands 5 to 7 form a range of 3
        // with a null domain. Chunk 4 starts at 8 of 8 and adds nothing.
        assertEquals(List.of(new DomainDrawRanges.Range(0, 5, 1L, domain), new DomainDrawRanges.Range(5, 3, 3L, null)),
                ranges.resolve(8, domains));
        // With a command count of zero, every recorded section is empty and no range comes out.
        assertEquals(List.of(), ranges.resolve(0, domains));
    }
}
