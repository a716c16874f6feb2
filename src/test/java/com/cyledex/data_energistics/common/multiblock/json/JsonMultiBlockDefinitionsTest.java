/*
 * Loads multiblock definitions from JSON files in a test data pack, checks which files are
 * refused, and then matches the one loaded pattern against blocks placed in a server level. The
 * pattern reads the level through a StructureWorldView that forwards each lookup to that level.
 * The match is tried twice: first with the compartment missing, to see the reported failure
 * position, then with a replacement compartment block in place, to see a full match and its symbol
 * map.
 */
package com.cyledex.data_energistics.common.multiblock.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.TestData;
import com.cyledex.data_energistics.common.compartment.CompartmentType;
import com.cyledex.data_energistics.common.data.DEBlocks;
import com.cyledex.data_energistics.common.multiblock.json.definition.JsonMultiBlockStructureKey;
import com.cyledex.data_energistics.common.multiblock.json.loading.JsonMultiBlockDefinitions;
import com.modularmc.mdl.api.multiblock.StructureWorldView;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A JSON multiblock read from the data pack and matched against blocks placed in a level. */
class JsonMultiBlockDefinitionsTest {
    /**
     * Each layer is one y level, each string a row along z and each character a step along x, so S
     * sits at (0,0,0), (1,0,0), (0,0,1) and (0,1,0) and C at (1,0,1).
     */
    static final String FRAME = """
            {"name": "multiblock.test.frame",
             "layers": [["SS", "SC"], ["S ", "  "]],
             "key": {"S": "minecraft:stone"},
             "compartments": {"C": "composite_warehouse"},
             "replaceable_compartments": {"C": ["me_pattern_buffer"]},
             "auto_build": ["S", "C"]}""";

    @BeforeAll
    static void start() throws Exception {
        StandInLoader.start(Dist.DEDICATED_SERVER);
    }

    /**
     * Forwards block state and block entity lookups to the level, so a match sees exactly what was
     * placed.
     */
    static StructureWorldView view(ServerLevel level) {
        return new StructureWorldView() {
            public BlockState getBlockState(BlockPos pos) {
                return level.getBlockState(pos);
            }

            public BlockEntity getBlockEntity(BlockPos pos) {
                return level.getBlockEntity(pos);
            }
        };
    }

    @Test
    void definitionsLoadFromTheDataPackAndMatchPlacedStructures(@TempDir Path world) {
        // Three files, of which only frame.json is accepted.
        var definitions = new JsonMultiBlockDefinitions().load(TestData.pack(Map.of(
                "data_energistics:multiblock/frame.json", FRAME,
                "data_energistics:multiblock/no_block.json", "{\"layers\": [[\"X\"]]}",
                "data_energistics:multiblock/bad_compartment.json", "{\"layers\": [[\"C\"]], \"compartments\": {\"C\": \"vault\"}}")));
        assertEquals(1, definitions.size(), "a symbol without a block and an unknown compartment are refused");
        // Definitions are keyed by a mod id built from the file name, here frame.
        var frame = definitions.get(new JsonMultiBlockStructureKey(Data_Energistics.id("frame")));
        assertEquals(Optional.of("multiblock.test.frame"), frame.displayNameTranslationKey());
        assertEquals(CompartmentType.COMPOSITE_WAREHOUSE, frame.compartmentTypes().get("C"));
        // auto_build keeps its order as the staging stages.
        assertEquals(List.of("S", "C"), frame.autoBuildStaging().stages());

        ServerLevel level = new MinecraftServer(world).overworld();
        var origin = new BlockPos(0, 64, 0);
        // Places the four stones of FRAME, relative to origin.
        for (var at : List.of(origin, origin.offset(1, 0, 0), origin.offset(0, 0, 1), origin.offset(0, 1, 0))) {
            level.setBlock(at, Blocks.STONE.defaultBlockState(), 3);
        }
        // A failed match reports the first position whose block did not fit.
        var missing = frame.pattern().match(view(level), origin);
        assertFalse(missing.matched());
        assertEquals(origin.offset(1, 0, 1), missing.failure().pos(), "the compartment is not placed yet");

        level.setBlock(origin.offset(1, 0, 1), DEBlocks.ME_PATTERN_BUFFER.get().defaultBlockState(), 3);
        var matched = frame.pattern().match(view(level), origin);
        assertTrue(matched.matched(), "a pattern buffer may stand in for the warehouse");
        // symbolsByPosition is keyed by BlockPos.asLong and holds the symbol found at each
        // position.
        assertEquals('C', matched.symbolsByPosition().get(origin.offset(1, 0, 1).asLong()));
        assertEquals(5, matched.symbolsByPosition().size(), "blanks match anything and are not part of the structure");
    }
}
