/*
 * Starts the loader with a list of mod ids and checks what the integration plugins then put into
 * PluginRegistries.COMMON: reusable input rules, tower energy endpoint integrations and packaged
 * machine adapters, each looked up by the path of its id. The energy tests register hand-written
 * capabilities on placed blocks and read them through the resolved storage to check unit
 * conversion. The packaged machine tests drive an adapter through supportsRecipe, batchCapacity,
 * prepare, advance and recoverRemoved, while the local Operation records what was delivered into
 * the machine and returned from it. Helpers create missing items and blocks in the built-in
 * registries on demand, so every id used here resolves.
 */
package com.cyledex.data_energistics.integration.entrypoint.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.config.Actionable;
import appeng.api.crafting.IPatternDetails;
import appeng.api.crafting.PatternDetailsHelper;
import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.GenericStack;
import com.cyledex.data_energistics.common.crafting.packaged.execution.PackagedEntityCapture;
import com.cyledex.data_energistics.common.world.packaged.PackagedRecoveryJournal;
import hellfirepvp.astralsorcery.common.ingredient.IngredientBridge;
import hellfirepvp.astralsorcery.common.recipe.altar.AltarRecipe;
import hellfirepvp.astralsorcery.common.recipe.altar.AltarRecipeGrid;
import hellfirepvp.astralsorcery.common.recipe.infusion.InfusionRecipe;
import hellfirepvp.astralsorcery.common.tile.TileAltar;
import hellfirepvp.astralsorcery.common.tile.TileChalice;
import hellfirepvp.astralsorcery.common.tile.TileFocusRelay;
import hellfirepvp.astralsorcery.common.tile.TileInfuser;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.crafting.SizedIngredient;
import net.neoforged.neoforge.fluids.FluidStack;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.security.IActionHost;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;

import aztech.modern_industrialization.api.energy.EnergyApi;
import aztech.modern_industrialization.api.energy.MIEnergyStorage;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.api.crafting.packaged.PackagedMachineAdapter;
import com.cyledex.data_energistics.api.crafting.packaged.PackagedMachineOperation;
import com.cyledex.data_energistics.api.crafting.reusable.ReusableInputRule;
import com.cyledex.data_energistics.common.blockentity.tower.energy.TowerEnergyEndpointResolverContext;
import com.cyledex.data_energistics.common.blockentity.tower.energy.registry.TowerEnergyEndpointIntegration;
import com.cyledex.data_energistics.common.data.DEDataComponents;
import com.cyledex.data_energistics.common.plugin.PluginRegistries;
import com.glodblock.github.appflux.common.me.key.FluxKey;
import com.glodblock.github.appflux.common.me.key.type.EnergyType;

import it.unimi.dsi.fastutil.longs.LongList;

import java.math.BigInteger;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import mekanism.api.Action;
import mekanism.api.energy.IStrictEnergyHandler;
import mekanism.common.capabilities.Capabilities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.items.IItemHandler;

import org.jspecify.annotations.Nullable;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The nine integration plugins, started beside their mods, and the adapters they register at work. */
class IntegrationPluginsTest {
    /**
     * Every test reads the common registries the plugins filled once at start, so all tests see
     * the same adapters.
     */
    private static final PluginRegistries REGISTRIES = PluginRegistries.COMMON;

    @BeforeAll
    static void start() throws Exception {
        // The ids after the side are the mods reported as loaded, and they decide which plugins
        // start.
        StandInLoader.start(Dist.DEDICATED_SERVER, "projecte", "alltheores", "appflux", "mekanism",
                "modern_industrialization", "draconicevolution", "embers", "mekmm", "appmek", "astralsorcery");
    }

    @Test
    void pluginsOfLoadedModsRegisterTheirAdapters(@TempDir Path world) {
        // The lists are compared in full and in order, so an extra adapter or a change of order
        // fails the test.
        assertEquals(List.of(Data_Energistics.id("alltheores"), Data_Energistics.id("projecte")),
                REGISTRIES.reusableInputs.all().stream().map(adapter -> adapter.id()).toList());
        assertEquals(List.of(Data_Energistics.id("appflux"), Data_Energistics.id("mekanism"), Data_Energistics.id("modern_industrialization")),
                REGISTRIES.towerEnergy.all().stream().map(TowerEnergyEndpointIntegration::id).toList());
        // Only id paths are compared, so the namespaces of these adapters are not checked.
        assertEquals(List.of("astral_sorcery_altar_crafting", "astral_sorcery_infusion", "draconic_fusion_crafting", "embers_alchemy", "mekmm/crusher", "mekmm/enrichment_chamber", "mekmm/energized_smelter"),
                REGISTRIES.packagedMachines.all().stream().map(adapter -> adapter.id().getPath()).toList());

        // beside Astral Sorcery the digital supply interface is a lumen handler on every side
        var level = new MinecraftServer(world).overworld();
        level.setBlock(BlockPos.ZERO, com.cyledex.data_energistics.common.data.DEBlocks.DIGITAL_SUPPLY_INTERFACE.get().defaultBlockState(), 3);
        assertTrue(level.getCapability(hellfirepvp.astralsorcery.common.lumen.ILumenHandler.BLOCK, BlockPos.ZERO, Direction.UP)
                instanceof com.cyledex.data_energistics.integration.magic.astral.AstralLumenStorage);
    }

    @Test
    void projectEStoneAndAllTheOresHammersAreHeldInsteadOfConsumed() {
        var stone = AEItemKey.of(item("projecte:philosophers_stone"));
        var hammer = AEItemKey.of(item("alltheores:iron_ore_hammer"));
        var ingot = AEItemKey.of(item("alltheores:iron_ingot"));
        var oreRecipe = pattern("alltheores:iron_dust_from_hammer");
        var otherRecipe = pattern("minecraft:iron_block");

        // The philosopher's stone is kept even in a vanilla recipe. The hammer is kept only in the
        // recipe the pattern names as a hammer recipe, and the ingot beside it is still consumed.
        assertEquals(Optional.of(new ReusableInputRule(stone)), REGISTRIES.reusableRule(otherRecipe, stone));
        assertEquals(Optional.of(new ReusableInputRule(hammer)), REGISTRIES.reusableRule(oreRecipe, hammer));
        assertEquals(Optional.empty(), REGISTRIES.reusableRule(oreRecipe, ingot));
        // a hammer in another mod's recipe is not AllTheOres' business
        assertEquals(Optional.empty(), REGISTRIES.reusableRule(otherRecipe, hammer));
    }

    @Test
    void mekanismJoulesReachTheTowerAsFeInWholeSteps(@TempDir Path world) {
        var level = new MinecraftServer(world).overworld();
        var cube = place(level, "mekanism:basic_energy_cube", new BlockPos(1, 0, 0));
        // A one-element array lets the anonymous handler change the joule count that the
        // assertions read.
        var joules = new long[] {1000L};
        // Insert returns the remainder and extract returns the amount taken, both capped by a 2000
        // J container; the count changes only when the action executes.
        new RegisterCapabilitiesEvent().registerBlock(Capabilities.STRICT_ENERGY.block(), (l, pos, state, be, side) -> new IStrictEnergyHandler() {
            public int getEnergyContainerCount() { return 1; }
            public long getEnergy(int container) { return joules[0]; }
            public long getMaxEnergy(int container) { return 2000L; }
            public long insertEnergy(long amount, Action action) {
                long taken = Math.min(amount, 2000L - joules[0]);
                joules[0] += action.execute() ? taken : 0;
                return amount - taken;
            }
            public long extractEnergy(long amount, Action action) {
                long taken = Math.min(amount, joules[0]);
                joules[0] -= action.execute() ? taken : 0;
                return taken;
            }
        }, cube);
        var mekanism = integration("mekanism");

        var storage = mekanism.resolve(context(level, true), new BlockPos(1, 0, 0), Direction.WEST);
        assertNotNull(storage);
        // 1000 J reads as 400 FE, so every 2.5 J count as one FE.
        assertEquals(400, storage.getEnergyStored());
        assertEquals(6, storage.extractEnergy(7, false), "7 FE is 17.5 J: only whole 5 J steps move");
        // Six FE cost 6 × 2.5 = 15 J, and 1000 - 15 = 985.
        assertEquals(985L, joules[0]);
        // Simulated, so nothing moves: 2000 - 985 = 1015 J of room, divided by 2.5, gives 406 FE.
        assertEquals(406, storage.receiveEnergy(10_000, true), "1015 J of room");
        assertEquals(985L, joules[0]);

        // resolve returns null rather than throwing in each of these cases, each of which breaks
        // one condition.
        assertNull(mekanism.resolve(context(level, false), new BlockPos(1, 0, 0), Direction.WEST), "the target refuses FE");
        assertNull(mekanism.resolve(context(null, true), new BlockPos(1, 0, 0), Direction.WEST), "a tower without a level");
        assertNull(mekanism.resolve(context(level, true), new BlockPos(2, 0, 0), Direction.WEST), "no Mekanism block there");
    }

    @Test
    void modernIndustrializationEuAndAppliedFluxNetworkEnergyReachTheTower(@TempDir Path world) {
        var level = new MinecraftServer(world).overworld();
        var machine = place(level, "modern_industrialization:lv_battery", new BlockPos(0, 1, 0));
        var eu = new long[] {500L};
        // A battery that only gives: receive always returns 0 and canReceive is false.
        new RegisterCapabilitiesEvent().registerBlock(EnergyApi.SIDED, (l, pos, state, be, side) -> new MIEnergyStorage() {
            public long receive(long max, boolean simulate) { return 0; }
            public long extract(long max, boolean simulate) {
                long taken = Math.min(max, eu[0]);
                eu[0] -= simulate ? 0 : taken;
                return taken;
            }
            public long getAmount() { return eu[0]; }
            public long getCapacity() { return 1000L; }
            public boolean canExtract() { return true; }
            public boolean canReceive() { return false; }
        }, machine);
        var storage = integration("modern_industrialization").resolve(context(level, true), new BlockPos(0, 1, 0), Direction.DOWN);
        // One EU reads as one FE here, so taking 120 leaves 500 - 120 = 380.
        assertEquals(120, storage.extractEnergy(120, false));
        assertEquals(380L, eu[0]);
        assertEquals(0, storage.receiveEnergy(50, false), "a battery that gives only is not filled");

        // The network's FE flux lives in a KeyCounter; insert caps each key at 1000, and extract
        // never takes more than is held.
        var network = new KeyCounter();
        var flux = FluxKey.of(EnergyType.FE);
        network.add(flux, 300L);
        MEStorage inventory = new MEStorage() {
            public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
                long taken = Math.min(amount, 1000L - network.get(what));
                if (mode == Actionable.MODULATE) network.add(what, taken);
                return taken;
            }
            public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
                long taken = Math.min(amount, network.get(what));
                if (mode == Actionable.MODULATE) network.remove(what, taken);
                return taken;
            }
            public void getAvailableStacks(KeyCounter out) { out.addAll(network); }
        };
        // Only the storage service is supplied; the energy and crafting services throw, so the
        // resolved storage must reach the flux through storage alone.
        IGrid grid = new IGrid() {
            public appeng.api.networking.storage.IStorageService getStorageService() { return () -> inventory; }
            public appeng.api.networking.energy.IEnergyService getEnergyService() { throw new UnsupportedOperationException(); }
            public appeng.api.networking.crafting.ICraftingService getCraftingService() { throw new UnsupportedOperationException(); }
        };
        IGridNode node = new IGridNode() {
            public IGrid getGrid() { return grid; }
            public boolean isOnline() { return true; }
            public int getOwningPlayerId() { return -1; }
        };
        var pos = new BlockPos(0, 2, 0);
        // The type is built for the placed controller block so that setBlockEntity accepts a Host
        // at that position; the host hands out the node above through IActionHost.
        var type = BlockEntityType.Builder.of((p, s) -> new Host(p, s, node), place(level, "ae2:controller", pos)).build(null);
        level.setBlockEntity(new Host(type, pos, level.getBlockState(pos), node));
        var appflux = integration("appflux");
        var fe = appflux.resolve(context(level, true), pos, Direction.UP);
        assertEquals(300, fe.getEnergyStored());
        assertEquals(200, fe.extractEnergy(200, false));
        // Extracting 200 of the 300 held leaves 100 in the network.
        assertEquals(100L, network.get(flux));
        assertEquals(1000, fe.getMaxEnergyStored());
        assertNull(appflux.resolve(new Context(level, true, false), pos, Direction.UP), "only a dedicated AE grid target");
    }

    @Test
    void fusionCraftingTakesTheInputsIntoCoreAndInjectorsAndCollectsTheResult(@TempDir Path world) {
        var level = new MinecraftServer(world).overworld();
        var core = new BlockPos(0, 64, 0);
        var slots = new HashMap<BlockPos, Slots>();
        var coreBlock = place(level, "draconicevolution:crafting_core", core);
        var injector = block("draconicevolution:basic_crafting_injector");
        for (var at : List.of(core.offset(2, 0, 0), core.offset(-2, 0, 0))) {
            level.setBlock(at, injector.defaultBlockState(), 3);
        }
        // Handlers are created on first lookup and then reused per position: the core gets two
        // slots of 64 and each injector one slot of 1.
        new RegisterCapabilitiesEvent().registerBlock(net.neoforged.neoforge.capabilities.Capabilities.ItemHandler.BLOCK,
                (l, pos, state, be, side) -> slots.computeIfAbsent(pos, p -> p.equals(core) ? new Slots(2, 64) : new Slots(1, 1)), coreBlock, injector);
        var fusion = machine("draconic_fusion_crafting");
        var type = ResourceLocation.parse("draconicevolution:fusion_crafting");
        var recipe = ResourceLocation.parse("draconicevolution:wyvern_core");
        var diamond = AEItemKey.of(item("minecraft:diamond"));
        var catalyst = AEItemKey.of(item("minecraft:nether_star"));
        // One nether star as the catalyst and two diamonds, one for each injector.
        var inputs = new KeyCounter[] {counter(catalyst, 1), counter(diamond, 2)};

        assertTrue(fusion.supportsRecipe(level, core, type, recipe));
        assertFalse(fusion.supportsRecipe(level, core.offset(2, 0, 0), type, recipe), "an injector is not the machine");
        // Only one craft fits even when 4 are asked for, since each injector slot holds a single
        // item.
        assertEquals(1L, fusion.batchCapacity(level, core, Direction.UP, recipe, pattern("x:y"), inputs, 4));
        assertNull(fusion.prepare(level, core, Direction.UP, recipe, pattern("x:y"), new KeyCounter[] {counter(catalyst, 1), counter(diamond, 3)}),
                "the catalyst takes the core, and two injectors take one diamond each, not three");
        var progress = fusion.prepare(level, core, Direction.UP, recipe, pattern("x:y"), inputs);
        assertNotNull(progress);
        // The core comes first, then the injectors, the one at -2 before the one at +2.
        assertEquals(LongList.of(core.asLong(), core.offset(-2, 0, 0).asLong(), core.offset(2, 0, 0).asLong()),
                fusion.occupiedPositions(level, core, progress));

        // The ledger owns the three items first; advance moves them into the machine through
        // delivered, which also takes them off owned.
        var operation = new Operation(level, core, progress);
        operation.owned.add(catalyst, 1);
        operation.owned.add(diamond, 2);
        assertTrue(fusion.advance(operation));
        assertEquals(Map.of(catalyst, 1L, diamond, 2L), operation.delivered);
        assertTrue(operation.owned.isEmpty());
        // The injector at +2 now holds its one diamond.
        assertEquals(1, slots.get(core.offset(2, 0, 0)).stacks[0].getCount());
        assertFalse(fusion.advance(operation), "the core has not crafted yet");

        // the core crafts: the injectors are emptied and the result appears beside the catalyst's slot
        slots.values().forEach(s -> java.util.Arrays.fill(s.stacks, ItemStack.EMPTY));
        // Clearing every slot and writing the result into the core's second slot imitates a
        // finished craft. That slot refuses inserts, so only a direct write can fill it.
        slots.get(core).stacks[1] = new ItemStack(item("draconicevolution:wyvern_core"));
        assertTrue(fusion.advance(operation));
        assertTrue(operation.completed);
        // Completion hands back the result found in the core and marks the operation complete.
        assertEquals(Map.of(AEItemKey.of(item("draconicevolution:wyvern_core")), 1L), operation.returned);

        // a core that vanished mid-craft: what its injectors still hold comes back
        var again = new Operation(level, core, fusion.prepare(level, core, Direction.UP, recipe, pattern("x:y"), inputs));
        again.owned.add(catalyst, 1);
        again.owned.add(diamond, 2);
        // This advance delivers the inputs; then the core block is removed mid-craft.
        fusion.advance(again);
        level.removeBlock(core, false);
        assertFalse(fusion.recognizes(level, core));
        assertTrue(fusion.recoverRemoved(again));
        // Only the two diamonds still in the injectors come back; the catalyst went into the core,
        // which is gone.
        assertEquals(Map.of(diamond, 2L), again.returned);
    }

    @Test
    void astralAltarCraftsFromItsSlotsRelayFloatingItemsAndChaliceAndHandsTheDropBack(@TempDir Path world) {
        var altarLayout = altarLayout(world);
        var level = altarLayout.level();
        var altar = altarLayout.altar();
        var at = altar.getBlockPos();
        var adapter = machine("astral_sorcery_altar_crafting");
        var water = AEFluidKey.of(Fluids.WATER);
        // 1500 mB of water are offered, although the recipe needs only 1000.
        var inputs = new KeyCounter[] {counter(AEItemKey.of(item("minecraft:diamond")), 1), counter(AEItemKey.of(item("minecraft:gold_ingot")), 1),
                counter(AEItemKey.of(item("minecraft:stick")), 2), counter(water, 1500)};

        assertTrue(adapter.supportsRecipe(level, at, ResourceLocation.parse("astralsorcery:altar_crafting"), ALTAR_RECIPE));
        // batchCapacity gives 0 even for 2, while prepare below still accepts a single craft.
        assertEquals(0L, adapter.batchCapacity(level, at, Direction.UP, ALTAR_RECIPE, crystalPattern(), inputs, 2), "one craft at a time");
        var progress = adapter.prepare(level, at, Direction.UP, ALTAR_RECIPE, crystalPattern(), inputs);
        assertNotNull(progress);
        // The altar and the relay at (-2, 0, -2), where the gold ingot goes, are occupied; the
        // chalice is not listed.
        assertEquals(LongList.of(at.asLong(), at.offset(-2, 0, -2).asLong()), adapter.occupiedPositions(level, at, progress));

        var operation = owning(new Operation(level, at, progress), ALTAR_RECIPE, inputs);
        assertTrue(adapter.advance(operation));
        // Slot 4 is the middle of the 3×3 grid, where the recipe wants the diamond.
        assertEquals(item("minecraft:diamond"), altar.getTileData().getAltarInventory().getStackInSlot(4).getItem());
        assertEquals(1000, altarLayout.chalice().getTankView().getFluidInTank(0).getAmount());
        // The chalice took 1000 of the 1500 offered, so 1500 - 1000 = 500 come back at once.
        assertEquals(Map.of(water, 500L), operation.returned, "the water the chalice did not take comes back at once");
        assertTrue(altar.getTileData().getActiveRecipe().isPresent());
        assertFalse(adapter.advance(operation), "the altar is still crafting");

        // The altar's ticks run under the operation's capture, as the hook on its tick would (absent from the tree).
        for (int tick = 0; tick < 3; tick++) {
            // Three ticks match the recipe's duration of 3 in altarLayout.
            PackagedEntityCapture.run(level, operation.id(), altar::tick);
        }
        assertTrue(adapter.advance(operation));
        assertTrue(operation.completed);
        assertEquals(Map.of(water, 500L, AEItemKey.of(item("astralsorcery:tuned_celestial_crystal")), 1L), operation.returned);
        // No dropped item is left near the altar: the result was captured and handed back instead
        // of staying in the world.
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, new AABB(at).inflate(8)).isEmpty());
        // The craft used up the chalice's water.
        assertTrue(altarLayout.chalice().getTankView().getFluidInTank(0).isEmpty());
    }

    @Test
    void astralAltarRefusesWhatIsNotOneCraftAndRecoversWhatItDelivered(@TempDir Path world) {
        var altarLayout = altarLayout(world);
        var level = altarLayout.level();
        var at = altarLayout.altar().getBlockPos();
        var adapter = machine("astral_sorcery_altar_crafting");
        var diamond = counter(AEItemKey.of(item("minecraft:diamond")), 1);
        var gold = counter(AEItemKey.of(item("minecraft:gold_ingot")), 1);
        var sticks = counter(AEItemKey.of(item("minecraft:stick")), 2);

        assertNull(adapter.prepare(level, at, Direction.UP, ALTAR_RECIPE, crystalPattern(), new KeyCounter[] {diamond, gold, counter(AEItemKey.of(item("minecraft:stick")), 3)}),
                "one stick too many");
        assertNull(adapter.prepare(level, at, Direction.UP, ALTAR_RECIPE, crystalPattern(), new KeyCounter[] {diamond, sticks, counter(AEItemKey.of(item("minecraft:apple")), 1)}),
                "an apple is no gold ingot");
        assertNull(adapter.prepare(level, at, Direction.UP, ALTAR_RECIPE, () -> AEItemKey.of(processing(GenericStack.fromItemStack(new ItemStack(item("minecraft:diamond"))))),
                new KeyCounter[] {diamond, gold, sticks}), "the pattern promises another output");
        // completing an encoded pattern adds what the recipe needs beside the diamond
        assertEquals(List.of(new GenericStack(AEItemKey.of(item("minecraft:diamond")), 1), new GenericStack(AEItemKey.of(item("minecraft:gold_ingot")), 1),
                        new GenericStack(AEItemKey.of(item("minecraft:stick")), 2)),
                ((com.cyledex.data_energistics.api.crafting.packaged.PackagedPatternInputCompletion) adapter)
                        .completePatternInputs(level, ALTAR_RECIPE, new it.unimi.dsi.fastutil.objects.ObjectArrayList<>(List.of(new GenericStack(AEItemKey.of(item("minecraft:diamond")), 1)))));

        // A valid set of one diamond, one gold ingot and two sticks prepares, and owning gives the
        // ledger all three.
        var operation = owning(new Operation(level, at, adapter.prepare(level, at, Direction.UP, ALTAR_RECIPE, crystalPattern(), new KeyCounter[] {diamond, gold, sticks})),
                ALTAR_RECIPE, new KeyCounter[] {diamond, gold, sticks});
        assertTrue(adapter.advance(operation));
        assertNull(adapter.prepare(level, at, Direction.UP, ALTAR_RECIPE, crystalPattern(), new KeyCounter[] {diamond, gold, sticks}), "the altar is busy");
        // the operation is given up: the slot, the relay and the floating sticks come back, and the journal says so
        assertTrue(adapter.recoverRemoved(operation));
        // Everything delivered comes back: the diamond from the slot, the gold from the relay and
        // the two floating sticks.
        assertEquals(Map.of(AEItemKey.of(item("minecraft:diamond")), 1L, AEItemKey.of(item("minecraft:gold_ingot")), 1L, AEItemKey.of(item("minecraft:stick")), 2L), operation.returned);
        assertTrue(altarLayout.altar().getTileData().getActiveRecipe().isEmpty());
        // The recovery journal keeps an entry under this operation's id with observed set.
        assertTrue(PackagedRecoveryJournal.get(level).read(operation.id()).getBoolean("observed"));
    }

    @Test
    void astralInfuserInfusesTheItemOverItsLiquidAndHandsTheDropBack(@TempDir Path world) {
        var server = new MinecraftServer(world);
        var level = server.overworld();
        var at = new BlockPos(0, 64, 0);
        var recipeId = ResourceLocation.parse("astralsorcery:infuser/starmetal");
        var starmetal = item("astralsorcery:starmetal_ingot");
        // Replaces the recipes with one infusion: an iron ingot over water gives a starmetal
        // ingot; its last argument, 2, matches the two ticks run below.
        server.getRecipeManager().replaceRecipes(List.of(new RecipeHolder<>(recipeId,
                new InfusionRecipe(Ingredient.of(item("minecraft:iron_ingot")), Fluids.WATER, new ItemStack(starmetal), 2))));
        var infuser = new TileInfuser(at, Blocks.STONE.defaultBlockState());
        level.setBlockEntity(infuser);
        var adapter = machine("astral_sorcery_infusion");
        var type = ResourceLocation.parse("astralsorcery:infusion");
        IPatternDetails pattern = () -> AEItemKey.of(processing(new GenericStack(AEItemKey.of(starmetal), 1)));
        var iron = AEItemKey.of(item("minecraft:iron_ingot"));

        assertFalse(adapter.supportsRecipe(level, at, type, recipeId), "no liquid around it yet");
        // Water goes at every offset the infuser lists as a liquid position, and only then does
        // supportsRecipe accept the recipe.
        for (var offset : TileInfuser.getLiquidOffsets()) {
            level.setBlock(at.offset(offset), Blocks.WATER.defaultBlockState(), 3);
        }
        assertTrue(adapter.supportsRecipe(level, at, type, recipeId));
        assertNull(adapter.prepare(level, at, Direction.UP, recipeId, pattern, new KeyCounter[] {counter(iron, 2)}), "one ingot per infusion");
        var operation = owning(new Operation(level, at, adapter.prepare(level, at, Direction.UP, recipeId, pattern, new KeyCounter[] {counter(iron, 1)})),
                recipeId, new KeyCounter[] {counter(iron, 1)});
        assertTrue(adapter.advance(operation));
        // The single ingot is recorded as moved into the infuser.
        assertEquals(Map.of(iron, 1L), operation.delivered);
        assertFalse(adapter.advance(operation), "still infusing");
        // as with the altar, the infuser's ticks run under the operation's capture
        PackagedEntityCapture.run(level, operation.id(), infuser::tick);
        PackagedEntityCapture.run(level, operation.id(), infuser::tick);
        assertTrue(adapter.advance(operation));
        assertTrue(operation.completed);
        assertEquals(Map.of(AEItemKey.of(starmetal), 1L), operation.returned);

        // an infusion given up after delivery: the ingot comes back out of the infuser, which stops
        var again = owning(new Operation(level, at, adapter.prepare(level, at, Direction.UP, recipeId, pattern, new KeyCounter[] {counter(iron, 1)})),
                recipeId, new KeyCounter[] {counter(iron, 1)});
        // The ingot is delivered, and the infusion is then given up before any tick.
        assertTrue(adapter.advance(again));
        assertTrue(adapter.recoverRemoved(again));
        assertEquals(Map.of(iron, 1L), again.returned);
        assertTrue(infuser.getTileData().getActiveRecipe().isEmpty());
        assertTrue(infuser.getTileData().getInventory().getStackInSlot(0).isEmpty());
    }

    /**
     * Registered by altarLayout and passed to every altar adapter call.
     */
    private static final ResourceLocation ALTAR_RECIPE = ResourceLocation.parse("astralsorcery:altar/tuned_celestial_crystal");

    /**
     * What the altar tests need back from altarLayout.
     */
    private record AltarLayout(ServerLevel level, TileAltar altar, TileChalice chalice) {
    }

    /**
     * An altar with a focus relay on the corner of its grid and a chalice beside it; its recipe takes a diamond in
     * the middle slot, a gold ingot on that relay, two sticks floating over it and a bucket of water, for 3 ticks.
     */
    private static AltarLayout altarLayout(Path world) {
        var server = new MinecraftServer(world);
        var level = server.overworld();
        var at = new BlockPos(0, 64, 0);
        // The 3×3 grid is empty except index 4, its middle.
        var grid = new java.util.ArrayList<>(java.util.Collections.nCopies(9, IngredientBridge.EMPTY));
        grid.set(4, IngredientBridge.of(Ingredient.of(item("minecraft:diamond"))));
        // The relay list has 25 entries; index 0, the gold ingot, is the one the tests expect at
        // the relay placed at (-2, 0, -2).
        var relay = new java.util.ArrayList<>(java.util.Collections.nCopies(25, IngredientBridge.EMPTY));
        relay.set(0, IngredientBridge.of(Ingredient.of(item("minecraft:gold_ingot"))));
        server.getRecipeManager().replaceRecipes(List.of(new RecipeHolder<>(ALTAR_RECIPE, new AltarRecipe(new AltarRecipeGrid(grid, relay),
                List.of(new SizedIngredient(Ingredient.of(item("minecraft:stick")), 2)), List.of(new FluidStack(Fluids.WATER, 1000)), null,
                new ItemStack(item("astralsorcery:tuned_celestial_crystal")), 3))));
        var altar = new TileAltar(at, Blocks.STONE.defaultBlockState());
        // The chalice sits three blocks along x from the altar.
        var chalice = new TileChalice(at.offset(3, 0, 0), Blocks.STONE.defaultBlockState());
        level.setBlockEntity(altar);
        level.setBlockEntity(new TileFocusRelay(at.offset(-2, 0, -2), Blocks.STONE.defaultBlockState()));
        level.setBlockEntity(chalice);
        return new AltarLayout(level, altar, chalice);
    }

    /**
     * Encodes one stone in and one tuned celestial crystal out, the output the altar recipe gives.
     */
    private static IPatternDetails crystalPattern() {
        return () -> AEItemKey.of(processing(new GenericStack(AEItemKey.of(item("astralsorcery:tuned_celestial_crystal")), 1)));
    }

    /**
     * A processing pattern with a single stone input and the given output.
     */
    private static ItemStack processing(GenericStack output) {
        return PatternDetailsHelper.encodeProcessingPattern(List.of(new GenericStack(AEItemKey.of(Items.STONE), 1)), List.of(output));
    }

    /**
     * Sets the recipe id and adds every input counter to owned, then returns the same operation.
     */
    private static Operation owning(Operation operation, ResourceLocation recipeId, KeyCounter[] inputs) {
        operation.recipeId = recipeId;
        for (var counter : inputs) {
            operation.owned.addAll(counter);
        }
        return operation;
    }

    /**
     * Looks the integration up by id path; orElseThrow fails the test at lookup when no plugin
     * registered it.
     */
    private static TowerEnergyEndpointIntegration integration(String path) {
        return REGISTRIES.towerEnergy.all().stream().filter(i -> i.id().getPath().equals(path)).findFirst().orElseThrow();
    }

    /**
     * Same lookup for packaged machine adapters.
     */
    private static PackagedMachineAdapter machine(String path) {
        return REGISTRIES.packagedMachines.all().stream().filter(a -> a.id().getPath().equals(path)).findFirst().orElseThrow();
    }

    /**
     * Returns the registered item or registers a plain one under that id. containsKey is checked
     * too, because the item registry's get answers a missing key with its default entry rather
     * than null.
     */
    private static Item item(String id) {
        var key = ResourceLocation.parse(id);
        var known = BuiltInRegistries.ITEM.get(key);
        return known != null && BuiltInRegistries.ITEM.containsKey(key) ? known : Registry.register(BuiltInRegistries.ITEM, key, new Item(new Item.Properties()));
    }

    /**
     * Reuses a registered block, so two calls with the same id give the same block and its
     * capabilities.
     */
    private static Block block(String id) {
        var key = ResourceLocation.parse(id);
        return BuiltInRegistries.BLOCK.containsKey(key) ? BuiltInRegistries.BLOCK.get(key)
                : Registry.register(BuiltInRegistries.BLOCK, key, new Block(BlockBehaviour.Properties.of()));
    }

    /**
     * Places the block's default state and returns the block, so capabilities can be registered
     * for it.
     */
    private static Block place(Level level, String id, BlockPos pos) {
        var block = block(id);
        level.setBlock(pos, block.defaultBlockState(), 3);
        return block;
    }

    private static KeyCounter counter(AEKey key, long amount) {
        var counter = new KeyCounter();
        counter.add(key, amount);
        return counter;
    }

    /** A processing pattern that carries the recipe it was encoded from. */
    private static appeng.api.crafting.IPatternDetails pattern(String recipeId) {
        // The string item only carries the recipe id component; the adapters and reusable rules
        // read the recipe from it.
        var stack = new ItemStack(Items.STRING);
        stack.set(DEDataComponents.PROCESSING_PATTERN_RECIPE_ID.get(), ResourceLocation.parse(recipeId));
        var key = AEItemKey.of(stack);
        // The lambda implements the pattern's one abstract method and returns the key built above.
        return () -> key;
    }

    /**
     * Always marks the target as a dedicated AE grid; the flux test builds Context directly to
     * turn that off.
     */
    private static TowerEnergyEndpointResolverContext context(@Nullable Level level, boolean allowsFe) {
        return new Context(level, allowsFe, true);
    }

    /**
     * Only the origin counts as a tower block, and the cached endpoint list is always empty.
     */
    private record Context(@Nullable Level level, boolean allowsFe, boolean aeGrid) implements TowerEnergyEndpointResolverContext {
        public LongList cachedEndpointPositions() { return LongList.of(); }
        public boolean targetAllowsFe(BlockPos position) { return allowsFe; }
        public boolean isDedicatedAeGridTarget(BlockPos position) { return aeGrid; }
        public boolean isTowerBlock(BlockPos position) { return position.equals(BlockPos.ZERO); }
    }

    /**
     * A block entity that only exposes the given grid node through IActionHost, so the flux
     * integration can reach the hand-written grid at its position.
     */
    private static final class Host extends BlockEntity implements IActionHost {
        private final IGridNode node;

        Host(BlockEntityType<?> type, BlockPos pos, BlockState state, IGridNode node) {
            super(type, pos, state);
            this.node = node;
        }

        /**
         * Used by the type's factory, which has no type to pass; the test places the instance
         * built with the real type.
         */
        Host(BlockPos pos, BlockState state, IGridNode node) {
            this(null, pos, state, node);
        }

        @Override
        public IGridNode getActionableNode() {
            return node;
        }
    }

    /** A machine's slots, each holding up to its limit; a second slot is for output only. */
    private static final class Slots implements IItemHandler {
        /**
         * Package-visible so tests can read and overwrite slot contents directly.
         */
        final ItemStack[] stacks;
        private final int limit;

        Slots(int count, int limit) {
            this.stacks = new ItemStack[count];
            this.limit = limit;
            // Filled with EMPTY so no slot is ever null.
            java.util.Arrays.fill(stacks, ItemStack.EMPTY);
        }

        public int getSlots() { return stacks.length; }
        public ItemStack getStackInSlot(int slot) { return stacks[slot]; }
        public int getSlotLimit(int slot) { return limit; }
        public boolean isItemValid(int slot, ItemStack stack) { return true; }

        /**
         * Slot 1 never accepts inserts, like an output slot; other slots take only the same item
         * with the same components, up to the limit.
         */
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            if (slot == 1 || !stacks[slot].isEmpty() && !ItemStack.isSameItemSameComponents(stacks[slot], stack)) {
                return stack;
            }
            int taken = Math.min(stack.getCount(), limit - stacks[slot].getCount());
            if (!simulate && taken > 0) {
                stacks[slot] = stack.copyWithCount(stacks[slot].getCount() + taken);
            }
            return stack.copyWithCount(stack.getCount() - taken);
        }

        /**
         * Takes up to amount and returns EMPTY when nothing was taken. A drained slot keeps a
         * zero-count copy, which reads as empty.
         */
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            int taken = Math.min(amount, stacks[slot].getCount());
            ItemStack out = stacks[slot].copyWithCount(taken);
            if (!simulate) {
                stacks[slot] = stacks[slot].copyWithCount(stacks[slot].getCount() - taken);
            }
            return taken == 0 ? ItemStack.EMPTY : out;
        }
    }

    /** A packaged operation's ledger: the inputs it owns, what went into the machine and what came back. */
    private static final class Operation implements PackagedMachineOperation {
        final ServerLevel level;
        final BlockPos position;
        final CompoundTag progress;
        /**
         * Defaults to x:y, the same id the fusion test's patterns carry; owning replaces it.
         */
        ResourceLocation recipeId = ResourceLocation.parse("x:y");
        final KeyCounter owned = new KeyCounter();
        final Map<AEKey, Long> delivered = new HashMap<>();
        final Map<AEKey, Long> returned = new HashMap<>();
        boolean completed;

        Operation(ServerLevel level, BlockPos position, CompoundTag progress) {
            this.level = level;
            this.position = position;
            this.progress = progress;
        }

        /**
         * A fixed id, so every operation in these tests shares one key in the entity capture and
         * the recovery journal.
         */
        public UUID id() { return new UUID(0, 1); }
        public ServerLevel level() { return level; }
        public BlockPos position() { return position; }
        public ResourceLocation recipeId() { return recipeId; }
        public CompoundTag progress() { return progress; }
        /**
         * What the adapter may still take: the owned count, as a BigInteger.
         */
        public BigInteger available(AEKey key) { return BigInteger.valueOf(owned.get(key)); }
        /**
         * Delivering takes the amount off owned and drops zero entries, so owned.isEmpty() means
         * everything reached the machine; repeated deliveries of a key add up.
         */
        public void delivered(AEKey key, long amount) { owned.remove(key, amount); owned.removeZeros(); delivered.merge(key, amount, Long::sum); }
        public void returned(AEKey key, long amount) { returned.merge(key, amount, Long::sum); }
        public void changed() { }
        /**
         * Only flags completion, which the tests check after the final advance.
         */
        public void complete() { completed = true; }
    }
}
