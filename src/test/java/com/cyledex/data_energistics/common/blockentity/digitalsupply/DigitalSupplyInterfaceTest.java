/*
 * Tests the digital supply interface block entity with three adapters registered through the
 * plugin API before the start. The shared CALLS log records discover, take and detach calls in
 * order, so the test can check that the interface works through adapters by priority (highest
 * first) and leaves out one that does not support it. The single test places the block on a server
 * level and ticks it, first without power and then with power. It then offers items that are split
 * across the adapters, and saves, removes and reloads the block to check that adapter state comes
 * back. The adapters and the log are static, so their state carries across phases and is reset by
 * hand.
 */
package com.cyledex.data_energistics.common.blockentity.digitalsupply;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.api.registry.digitalsupply.DigitalSupplyInterfaceAdapter;
import com.cyledex.data_energistics.api.registry.digitalsupply.DigitalSupplyInterfaceRegistration;
import com.cyledex.data_energistics.api.registry.digitalsupply.DigitalSupplyInterfaceTarget;
import com.cyledex.data_energistics.api.registry.digitalsupply.DigitalSupplyResourceDefinition;
import com.cyledex.data_energistics.api.registry.digitalsupply.DigitalSupplyTransferContext;
import com.cyledex.data_energistics.common.data.DEBlocks;
import com.cyledex.data_energistics.common.plugin.PluginRegistries;
import com.cyledex.data_energistics.integration.ae.ae2.key.DataKey;

import it.unimi.dsi.fastutil.objects.ObjectList;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The digital supply interface, placed by the start's registers, running adapters registered through the plugin API. */
class DigitalSupplyInterfaceTest {
    /**
     * A shared log of adapter calls, cleared by the test before each phase it checks.
     */
    static final List<String> CALLS = new ArrayList<>();

    /** Puts 5 data into the network each tick, and the items it takes (up to its room); remembers what it supplied. */
    static final class Supplier implements DigitalSupplyInterfaceAdapter {
        final String name;
        final int priority;
        final int room;
        /**
         * A running total of what the network actually accepted; it is saved and loaded under
         * "supplied".
         */
        long supplied;

        Supplier(String name, int priority, int room) {
            this.name = name;
            this.priority = priority;
            this.room = room;
        }

        @Override
        public ResourceLocation id() {
            return Data_Energistics.id(name);
        }

        @Override
        public ObjectList<DigitalSupplyResourceDefinition> resources() {
            // Declares one resource definition whose id is the mod's "data".
            return ObjectList.of(() -> Data_Energistics.id("data"));
        }

        @Override
        public int priority() {
            return priority;
        }

        @Override
        public boolean supports(DigitalSupplyInterfaceTarget target) {
            // Only an adapter with room supports a target, so NONE, despite the highest priority,
            // is never discovered.
            return room > 0;
        }

        @Override
        public void discover(DigitalSupplyInterfaceTarget target) {
            CALLS.add(name + " discover");
        }

        @Override
        public void tick(DigitalSupplyInterfaceTarget target, DigitalSupplyTransferContext transfer) {
            // Adds only what the commit accepted, so ticks without power leave it at 0.
            supplied += transfer.commitNetworkInsert(DataKey.of(), 5);
        }

        @Override
        public int acceptItem(DigitalSupplyInterfaceTarget target, ItemStack stack, boolean simulate) {
            // taken is min(room, count). For 8 string, HIGH (room 3) takes 3 and LOW takes the
            // remaining 5. Simulation returns taken without inserting, and a commit returns what
            // the network accepted.
            int taken = Math.min(room, stack.getCount());
            CALLS.add(name + " takes " + taken);
            return simulate ? taken : (int) target.transferContext().commitNetworkInsert(AEItemKey.of(stack), taken);
        }

        @Override
        public void saveState(CompoundTag tag) {
            tag.putLong("supplied", supplied);
        }

        @Override
        public void loadState(CompoundTag tag) {
            supplied = tag.getLong("supplied");
        }

        @Override
        public void detach(DigitalSupplyInterfaceTarget target) {
            CALLS.add(name + " detach");
        }
    }

    /**
     * Registered below in the order LOW, HIGH, NONE, yet discovered high before low, so ordering
     * follows priority and not registration.
     */
    static final Supplier HIGH = new Supplier("high", 10, 3);
    static final Supplier LOW = new Supplier("low", 0, 64);
    static final Supplier NONE = new Supplier("none", 20, 0);

    @BeforeAll
    static void start() throws Exception {
        // Registration happens before the start, so the start's registers include these adapters.
        for (Supplier adapter : List.of(LOW, HIGH, NONE)) {
            PluginRegistries.COMMON.digitalSupplyInterfaces().register(new DigitalSupplyInterfaceRegistration(adapter));
        }
        StandInLoader.start(Dist.DEDICATED_SERVER);
    }

    @Test
    void adaptersMoveResourcesThroughTheInterfacesNetwork(@TempDir Path world) {
        var server = new MinecraftServer(world);
        var level = server.overworld();
        var pos = new BlockPos(0, 64, 0);
        level.setBlock(pos, DEBlocks.DIGITAL_SUPPLY_INTERFACE.get().defaultBlockState(), 3);
        var supply = assertInstanceOf(DigitalSupplyInterfaceBlockEntity.class, level.getBlockEntity(pos));

        // The first tick discovers the supporting adapters, but without power there is no network
        // storage and nothing is supplied.
        server.tickServer(() -> true);
        assertEquals(List.of("high discover", "low discover"), CALLS, "by priority; one that does not support it is left out");
        assertNull(supply.networkStorage(), "no power: offline");
        assertEquals(0, HIGH.supplied);

        var grid = supply.getMainNode().getGrid();
        // After powering, one tick lets each of the two adapters insert 5 data, for 10 in all.
        grid.getEnergyService().injectPower(100, Actionable.MODULATE);
        server.tickServer(() -> true);
        var storage = grid.getStorageService().getInventory();
        assertEquals(10, storage.extract(DataKey.of(), 100, Actionable.SIMULATE, IActionSource.empty()));

        CALLS.clear();
        // The simulated and committed offers split 3 + 5 alike, giving the four log entries below.
        assertEquals(8, supply.acceptItem(new ItemStack(Items.STRING, 8), true));
        assertEquals(8, supply.acceptItem(new ItemStack(Items.STRING, 8), false));
        assertEquals(List.of("high takes 3", "low takes 5", "high takes 3", "low takes 5"), CALLS);
        // The 8 committed strings are now in the network, and the interface can extract them
        // again.
        assertEquals(8, supply.simulateNetworkExtract(AEItemKey.of(Items.STRING), 100));
        assertEquals(8, supply.commitNetworkExtract(AEItemKey.of(Items.STRING), 100));

        // The adapters' state is saved with the interface and handed back when a loaded one finds them again.
        CompoundTag saved = supply.saveWithoutMetadata(RegistryAccess.EMPTY);
        HIGH.supplied = 0;
        CALLS.clear();
        // Replacing the block with air detaches the adapters in the same priority order.
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        assertEquals(List.of("high detach", "low detach"), CALLS);
        level.setBlock(pos, DEBlocks.DIGITAL_SUPPLY_INTERFACE.get().defaultBlockState(), 3);
        var loaded = (DigitalSupplyInterfaceBlockEntity) level.getBlockEntity(pos);
        // Loading the saved tag into the new block entity hands each adapter its state back; HIGH
        // had supplied 5 in its one powered tick.
        loaded.loadWithComponents(saved, RegistryAccess.EMPTY);
        assertEquals(2, loaded.adapters().size());
        assertEquals(5, HIGH.supplied);
        // Adapter state is stored under "adapters", keyed by each adapter's id.
        assertTrue(saved.getCompound("adapters").contains(LOW.id().toString()));
    }
}
