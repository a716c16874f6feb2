/*
 * Runs Goety's integration against a server loaded with the goety mod. The first test has a data
 * extractor kill mobs with three weapons and checks the soul energy it adds to its pending output.
 * The second puts experience-holding supply interfaces around an altar and checks how
 * GoetyExperienceSupply pays a ritual's missing levels. That payment either draws fully from
 * interfaces in range or rolls back.
 */
package com.cyledex.data_energistics.integration.magic.goety.digitalsupply;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.crafting.ICraftingService;
import appeng.api.networking.energy.IEnergyService;
import appeng.api.networking.storage.IStorageService;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyTypes;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;

import com.Polarice3.Goety.common.items.ModTiers;
import com.Polarice3.Goety.common.ritual.EnchantItemRitual;
import com.Polarice3.Goety.config.MainConfig;
import com.cyledex.data_energistics.api.registry.digitalsupply.DigitalSupplyInterfaceTarget;
import com.cyledex.data_energistics.api.registry.digitalsupply.DigitalSupplyTransferContext;
import com.cyledex.data_energistics.common.blockentity.machine.DataExtractorBlockEntity;
import com.cyledex.data_energistics.common.data.DEAE2Keys;
import com.cyledex.data_energistics.common.data.DEBlocks;
import com.cyledex.data_energistics.integration.ae.ae2.key.ExperienceKey;
import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * With Goety loaded, a data extractor's kill with a Goety sword adds soul energy to its output; an enchanting ritual's
 * missing levels are paid from the experience of nearby digital supply interfaces.
 */
class GoetyDataExtractorEventsTest {
    @TempDir
    static Path game;
    private static EntityType<Zombie> zombie;

    /**
     * A bare LivingEntity subclass, just enough to be spawned and killed by the extractor.
     */
    static final class Zombie extends LivingEntity {
        Zombie(EntityType<Zombie> type, Level level) {
            super(type, level);
        }
    }

    @BeforeAll
    static void start() throws Exception {
        // The game directory property is set before StandInLoader.start, so the loader picks it up
        // when it starts.
        System.setProperty("fml.gameDir", game.toString());
        StandInLoader.start(Dist.DEDICATED_SERVER, "goety");
        // The zombie entity type is registered once here and shared by every test in the class.
        zombie = Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.parse("minecraft:zombie"),
                EntityType.Builder.of(Zombie::new, MobCategory.MONSTER).build("zombie"));
    }

    /**
     * Registers the item and then sets its tags. sword binds only ItemTags.SWORDS, and false binds
     * an empty tag list, so a Goety tiered item can be tested with or without the sword tag.
     */
    private static Item item(String id, Item item, boolean sword) {
        Registry.register(BuiltInRegistries.ITEM, ResourceLocation.parse(id), item);
        item.builtInRegistryHolder().bindTags(sword ? List.of(ItemTags.SWORDS) : List.of());
        return item;
    }

    @Test
    void aDarkGoetySwordsKillYieldsSoulsTimesTheConfiguredMultipliers(@TempDir Path world) {
        // The soul key must be known as a custom key and its type found under its ID before any
        // output can hold it.
        assertTrue(DEAE2Keys.isCustomKey(GoetySoulKey.INSTANCE));
        assertEquals(GoetySoulKey.TYPE, AEKeyTypes.get(GoetySoulKey.ID));
        // Config values that the expected soul counts are derived from.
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
        // The amount is cumulative: 10 × 1.5 × 2 = 30 after the first kill, and it stays 30
        // because the later two kills add nothing.
        long[] expected = {30, 30, 30};
        var weapons = List.of(darkSword, wand, ironSword);
        for (int kill = 0; kill < weapons.size(); kill++) {
            extractor.setWeapon(new ItemStack(weapons.get(kill)));
            var mob = zombie.create(level);
            mob.setPos(0.5, 65, 0.5);
            level.addFreshEntity(mob);
            // The loop runs at most STRIKE_INTERVAL + 1 ticks, which reaches at least one strike,
            // and stops as soon as the mob is dead so no extra ticks run.
            for (int tick = 0; tick <= DataExtractorBlockEntity.STRIKE_INTERVAL && !mob.isDeadOrDying(); tick++) {
                server.tickServer(() -> true);
            }
            assertTrue(mob.isDeadOrDying(), "kill " + kill);
            // 10 souls, dark weapon 1.5 times, config 2 times; then neither a Goety item that is no sword nor another
            // mod's sword adds any
            assertEquals(expected[kill], extractor.getPendingOutput().amount(GoetySoulKey.INSTANCE), "kill " + kill);
        }
    }

    /** A digital supply interface on its own grid, whose network holds some experience. */
    private static final class Interface extends BlockEntity implements DigitalSupplyInterfaceTarget, DigitalSupplyTransferContext {
        /**
         * The interface's network contents. Tests read this directly to see what was taken or
         * returned.
         */
        final KeyCounter network = new KeyCounter();
        /**
         * The amount a commit falls short of what was asked. 0 means commits take the full amount.
         */
        long shortBy;
        /**
         * Each interface has its own grid object. Its services throw, so these tests never reach
         * storage, energy or crafting through it.
         */
        private final IGrid grid = new IGrid() {
            public IStorageService getStorageService() { throw new UnsupportedOperationException(); }
            public IEnergyService getEnergyService() { throw new UnsupportedOperationException(); }
            public ICraftingService getCraftingService() { throw new UnsupportedOperationException(); }
        };

        Interface(BlockEntityType<?> type, BlockPos pos, BlockState state, long experience) {
            super(type, pos, state);
            network.add(ExperienceKey.INSTANCE, experience);
        }

        /**
         * A new node on every call, always online, wrapping the same grid, and with -1 as its
         * owning player id.
         */
        public IGridNode gridNode() {
            return new IGridNode() {
                public IGrid getGrid() { return grid; }
                public boolean isOnline() { return true; }
                public int getOwningPlayerId() { return -1; }
            };
        }

        public MEStorage networkStorage() { return new MEStorage() { }; }
        public DigitalSupplyTransferContext transferContext() { return this; }
        /**
         * A simulation promises at most what the network holds and never applies shortBy, so a
         * short commit can only show up when committing.
         */
        public long simulateNetworkExtract(AEKey key, long amount) { return Math.min(amount, network.get(key)); }

        public long commitNetworkExtract(AEKey key, long amount) {
            // Takes what was asked, capped by the stock, minus shortBy and floored at 0. For
            // example, with 30 held, a request for 30 and shortBy 1, it takes 29.
            long taken = Math.max(0, Math.min(amount, network.get(key)) - shortBy);
            network.remove(key, taken);
            return taken;
        }

        /**
         * Inserts always succeed in full. This is how a rolled-back payment can put experience
         * back.
         */
        public long commitNetworkInsert(AEKey key, long amount) {
            network.add(key, amount);
            return amount;
        }
    }

    @Test
    void missingRitualLevelsArePaidFromNearbyNetworksOrNotAtAll(@TempDir Path world) {
        var level = new MinecraftServer(world).overworld();
        var block = Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.parse("goety_test:supply_interface"), new Block(BlockBehaviour.Properties.of()));
        // The type's factory is only there so the block entity type exists. The interfaces
        // themselves are built by hand below with their own experience.
        var type = BlockEntityType.Builder.of((pos, state) -> new Interface(null, pos, state, 0), block).build(null);
        var altar = new BlockPos(0, 64, 0);
        // near is 3 blocks along x and holds 25, other is at (-7, 1, 7) and holds 30, and far is 8
        // blocks along x and holds 1000. Only near and other are expected to pay.
        var near = new Interface(type, altar.offset(3, 0, 0), block.defaultBlockState(), 25);
        var other = new Interface(type, altar.offset(-7, 1, 7), block.defaultBlockState(), 30);
        var far = new Interface(type, altar.offset(8, 0, 0), block.defaultBlockState(), 1000);
        for (var target : List.of(near, other, far)) {
            level.setBlock(target.getBlockPos(), block.defaultBlockState(), 3);
            level.setBlockEntity(target);
        }
        // A fake player starting at level 0 with no experience, so the whole cost must come from
        // the networks.
        var caster = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "caster"));
        // The ritual is built with a cost of 5 levels.
        var ritual = new EnchantItemRitual(5);

        // 5 levels, 2 already taken: the caster must reach level 4, 7 + 9 + 11 + 13 = 40 points; 8 blocks away is too far
        assertEquals(40L, GoetyExperienceSupply.rawExperienceToLevel(caster, 4));
        // other will deliver one point less than the simulation promised, so the payment as a
        // whole has to fail.
        other.shortBy = 1;
        assertFalse(GoetyExperienceSupply.ensureExperience(level, altar, ritual, ItemStack.EMPTY, caster, 2), "a short commit");
        // Both networks are back to their starting amounts and the caster is still at level 0, so
        // a failed commit is rolled back in full.
        assertEquals(List.of(25L, 30L, 0), List.of(near.network.get(ExperienceKey.INSTANCE), other.network.get(ExperienceKey.INSTANCE), caster.experienceLevel),
                "what was taken went back, nothing was given");
        other.shortBy = 0;
        // With full commits, near and other together hold 55, which covers 40, and the caster is
        // raised to level 4.
        assertTrue(GoetyExperienceSupply.ensureExperience(level, altar, ritual, ItemStack.EMPTY, caster, 2));
        assertEquals(4, caster.experienceLevel);
        // Exactly 40 points left the two networks, however they were split between them.
        assertEquals(55L - 40L, near.network.get(ExperienceKey.INSTANCE) + other.network.get(ExperienceKey.INSTANCE));
        // far is never touched, because 8 blocks is out of range.
        assertEquals(1000L, far.network.get(ExperienceKey.INSTANCE));
        // With the last argument at 5, no levels are missing, so the call succeeds without taking
        // anything.
        assertTrue(GoetyExperienceSupply.ensureExperience(level, altar, ritual, ItemStack.EMPTY, caster, 5), "nothing missing");
    }
}
