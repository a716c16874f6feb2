/*
 * Checks OreSectionCache, which answers scan requests for a chunk section lazily. The first scan
 * of a section with given filters returns null and queues it, a server tick does the scan, and the
 * next scan returns an OreSection of packed positions and block-state ids. Reporting a block
 * change through changed drops the cached result, so the section is queued again. One tick walks
 * at most 64 sections that contain ores, while sections with none do not count toward that limit.
 */
package com.cyledex.data_energistics.common.weapon.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyledex.data_energistics.common.weapon.platform.prospecting.OreSection;
import com.cyledex.data_energistics.common.weapon.platform.prospecting.OreSectionCache;
import com.cyledex.data_energistics.common.weapon.platform.prospecting.ProspectingFilters;

import it.unimi.dsi.fastutil.ints.IntList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.common.Tags;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Prospecting's server side: ore sections are scanned by the started mod's cache on the server tick. */
class OreSectionCacheTest {
    @BeforeAll
    static void start() throws Exception {
        StandInLoader.start(Dist.DEDICATED_SERVER);
        // The server binds the common ores tag when it loads data.
        ((MappedRegistry<Block>) BuiltInRegistries.BLOCK).bindTags(Map.of(Tags.Blocks.ORES, List.of(new Holder.Reference<>(Blocks.IRON_ORE), new Holder.Reference<>(Blocks.DIAMOND_ORE))));
    }

    /**
     * The first call must be null, which proves the result comes from the tick in between and not
     * from an earlier cache entry.
     */
    static OreSection scanAfterTick(MinecraftServer server, ServerLevel level, long section, ProspectingFilters filters) {
        assertNull(OreSectionCache.scan(level, section, filters));
        server.tickServer(() -> true);
        return OreSectionCache.scan(level, section, filters);
    }

    @Test
    void sectionsAreScannedForTheFilteredOresOnTheNextTickAndRescannedWhenABlockChanges(@TempDir Path world) {
        var server = new MinecraftServer(world);
        var level = server.overworld();
        level.setBlockAndUpdate(new BlockPos(3, 2, 5), Blocks.IRON_ORE.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(4, 2, 5), Blocks.STONE.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(15, 15, 15), Blocks.DIAMOND_ORE.defaultBlockState());
        long section = SectionPos.asLong(0, 0, 0);

        OreSection ores = scanAfterTick(server, level, section, ProspectingFilters.DEFAULT);
        assertNotNull(ores);
        assertEquals(section, ores.section());
        // Positions pack x | z << 4 | y << 8 within the section: (3,2,5) gives 3 + 80 + 512 = 595
        // and (15,15,15) gives 4095.
        assertEquals(IntList.of(3 | 5 << 4 | 2 << 8, 15 | 15 << 4 | 15 << 8), ores.positions());
        // states runs parallel to positions, so index 0 holds the iron ore at 595.
        assertEquals(Blocks.IRON_ORE.defaultBlockState(), Block.stateById(ores.states().getInt(0)));

        // A block row selects that block alone.
        var stone = new ProspectingFilters(ObjectList.of(new ProspectingFilters.Entry(Optional.of(BuiltInRegistries.BLOCK.getKey(Blocks.STONE)), Optional.empty())));
        // The new filters miss the cache on first call, so results are cached per filter set;
        // stone at (4,2,5) packs to 4 + 80 + 512 = 596.
        assertEquals(IntList.of(4 | 5 << 4 | 2 << 8), scanAfterTick(server, level, section, stone).positions());

        // A change drops the cached section; the rescan sees the new ore.
        level.setBlockAndUpdate(new BlockPos(0, 0, 0), Blocks.IRON_ORE.defaultBlockState());
        // Notifying the cache drops the section, so the next scan is null again and the tick
        // rescans it, now finding 3 ores including the one at packed position 0.
        OreSectionCache.changed(level, new BlockPos(0, 0, 0));
        assertEquals(3, scanAfterTick(server, level, section, ProspectingFilters.DEFAULT).positions().size());
    }

    @Test
    void atMost64SectionsWithOresAreWalkedATickWhileEmptySectionsDoNotCount(@TempDir Path world) {
        var server = new MinecraftServer(world);
        var level = server.overworld();
        // Each ore lies at z 32, y 0, so section (x, 0, 2) holds exactly one ore for x from 0 to
        // 69.
        for (int x = 0; x < 70; x++) level.setBlockAndUpdate(new BlockPos(x * 16, 0, 32), Blocks.IRON_ORE.defaultBlockState());
        // Ten empty sections are queued first, ahead of the ore sections.
        for (int x = 0; x < 10; x++) assertNull(OreSectionCache.scan(level, SectionPos.asLong(x, 0, 5), ProspectingFilters.DEFAULT));
        for (int x = 0; x < 70; x++) assertNull(OreSectionCache.scan(level, SectionPos.asLong(x, 0, 2), ProspectingFilters.DEFAULT));
        server.tickServer(() -> true);

        int scanned = 0;
        for (int x = 0; x < 70; x++) if (OreSectionCache.scan(level, SectionPos.asLong(x, 0, 2), ProspectingFilters.DEFAULT) != null) scanned++;
        // Only 64 of the 70 ore sections are done after one tick.
        assertEquals(64, scanned);
        // The ten empty sections were scanned in that same tick and still left room for 64 ore
        // sections.
        for (int x = 0; x < 10; x++) assertTrue(OreSectionCache.scan(level, SectionPos.asLong(x, 0, 5), ProspectingFilters.DEFAULT).positions().isEmpty());
        // A second tick finishes the remaining 6, so all 70 then report their single ore.
        server.tickServer(() -> true);
        for (int x = 0; x < 70; x++) assertEquals(1, OreSectionCache.scan(level, SectionPos.asLong(x, 0, 2), ProspectingFilters.DEFAULT).positions().size());
    }
}
