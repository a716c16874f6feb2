/*
 * Checks that breaking each registered block on a started dedicated server drops what it should. A
 * block with an item drops exactly that one item. The drop must carry every data component the
 * block entity exported for dismantling, and a block whose item is air drops nothing. Each block
 * is placed, its settings exported, then destroyed, and item entities near its position are
 * counted.
 */
package com.cyledex.data_energistics.common.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import appeng.blockentity.AEBaseBlockEntity;
import appeng.util.SettingsFrom;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Breaking each block the started mod registers, as on a dedicated server. */
class BlockDropsTest {
    @TempDir
    static Path world;

    @BeforeAll
    static void start() throws Exception {
        StandInLoader.start(Dist.DEDICATED_SERVER);
    }

    @Test
    void eachBlockDropsItsItemWithWhatItExportsAndABlockWithoutAnItemDropsNothing() {
        // One server world serves every block in the loop.
        var level = new MinecraftServer(world).overworld();
        int x = 0;
        for (var block : DEBlocks.BLOCKS.getEntries()) {
            // Blocks sit 16 apart on x from 16 upward. A search box inflated by 2 around one block
            // then cannot pick up drops from its neighbour.
            var pos = new BlockPos(x += 16, 64, 0);
            // Flag 3 is the usual vanilla update mode: neighbours are notified and clients get the
            // change.
            level.setBlock(pos, block.get().defaultBlockState(), 3);
            var exported = DataComponentMap.builder();
            // Settings are exported before destroyBlock because the block entity is gone
            // afterwards. Blocks without an AE2 block entity leave the builder empty, so their
            // drop is held to no components.
            if (level.getBlockEntity(pos) instanceof AEBaseBlockEntity host) {
                host.exportSettings(SettingsFrom.DISMANTLE_ITEM, exported, null);
            }
            level.destroyBlock(pos, true);
            var drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(2));
            var item = block.get().asItem();
            // The block id is the failure message, so a bad block names itself.
            assertEquals(item == Items.AIR ? 0 : 1, drops.size(), block.getId().toString());
            for (var drop : drops) {
                assertSame(item, drop.getItem().getItem());
                // Every component in the export must equal the drop's value for the same type.
                // Extra components on the drop are not checked.
                var components = exported.build();
                components.keySet().forEach(type -> assertEquals(components.get(type), drop.getItem().get(type), block.getId() + " " + type));
            }
        }
    }
}
