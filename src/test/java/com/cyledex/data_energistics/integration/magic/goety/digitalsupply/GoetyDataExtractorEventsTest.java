package com.cyledex.data_energistics.integration.magic.goety.digitalsupply;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.stacks.AEKeyTypes;

import com.Polarice3.Goety.common.items.ModTiers;
import com.Polarice3.Goety.config.MainConfig;
import com.cyledex.data_energistics.common.blockentity.machine.DataExtractorBlockEntity;
import com.cyledex.data_energistics.common.data.DEAE2Keys;
import com.cyledex.data_energistics.common.data.DEBlocks;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** With Goety loaded, a data extractor's kill with a Goety sword adds soul energy to its output. */
class GoetyDataExtractorEventsTest {
    @TempDir
    static Path game;
    private static EntityType<Zombie> zombie;

    static final class Zombie extends LivingEntity {
        Zombie(EntityType<Zombie> type, Level level) {
            super(type, level);
        }
    }

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("fml.gameDir", game.toString());
        StandInLoader.start(Dist.DEDICATED_SERVER, "goety");
        zombie = Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.parse("minecraft:zombie"),
                EntityType.Builder.of(Zombie::new, MobCategory.MONSTER).build("zombie"));
    }

    private static Item item(String id, Item item, boolean sword) {
        Registry.register(BuiltInRegistries.ITEM, ResourceLocation.parse(id), item);
        item.builtInRegistryHolder().bindTags(sword ? List.of(ItemTags.SWORDS) : List.of());
        return item;
    }

    @Test
    void aDarkGoetySwordsKillYieldsSoulsTimesTheConfiguredMultipliers(@TempDir Path world) {
        assertTrue(DEAE2Keys.isCustomKey(GoetySoulKey.INSTANCE));
        assertEquals(GoetySoulKey.TYPE, AEKeyTypes.get(GoetySoulKey.ID));
        MainConfig.DefaultSoulGiven.set(10);
        MainConfig.SoulTakenMultiplier.set(2);
        var darkSword = item("goety:dark_sword", new TieredItem(ModTiers.DARK, new Item.Properties()), true);
        var wand = item("goety:dark_wand", new TieredItem(ModTiers.DARK, new Item.Properties()), false);
        var ironSword = item("minecraft:iron_sword", new Item(new Item.Properties()), true);

        var server = new MinecraftServer(world);
        var level = server.overworld();
        var pos = new BlockPos(0, 64, 0);
        level.setBlock(pos, DEBlocks.DATA_EXTRACTOR.get().defaultBlockState(), 3);
        var extractor = (DataExtractorBlockEntity) level.getBlockEntity(pos);
        long[] expected = {30, 30, 30};
        var weapons = List.of(darkSword, wand, ironSword);
        for (int kill = 0; kill < weapons.size(); kill++) {
            extractor.setWeapon(new ItemStack(weapons.get(kill)));
            var mob = zombie.create(level);
            mob.setPos(0.5, 65, 0.5);
            level.addFreshEntity(mob);
            for (int tick = 0; tick <= DataExtractorBlockEntity.STRIKE_INTERVAL && !mob.isDeadOrDying(); tick++) {
                server.tickServer(() -> true);
            }
            assertTrue(mob.isDeadOrDying(), "kill " + kill);
            // 10 souls, dark weapon 1.5 times, config 2 times; then neither a Goety item that is no sword nor another
            // mod's sword adds any
            assertEquals(expected[kill], extractor.getPendingOutput().amount(GoetySoulKey.INSTANCE), "kill " + kill);
        }
    }
}
