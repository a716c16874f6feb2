/*
 * Drives the data distribution tower through whole server ticks against test FE batteries and
 * checks the levelling it plans and carries out. Battery blocks get their energy capability from a
 * shared position map filled by battery(). A test places blocks, binds their positions with
 * binding(), ticks the level and reads the stored amounts back. The tests cover fill-ratio
 * levelling, the targets packet sent to clients, direction and rate limits, faulty endpoints, one
 * storage reached from two positions, energy held back in the tower, an ME block giving FE through
 * its grid, and the equalizer's plan for buffer endpoints.
 */
package com.cyledex.data_energistics.common.blockentity.tower;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyledex.data_energistics.common.blockentity.tower.energy.TowerEnergyDirection;
import com.cyledex.data_energistics.common.blockentity.tower.equalization.FillRatioTowerEnergyEqualizer;
import com.cyledex.data_energistics.common.blockentity.tower.equalization.TowerEnergyEndpointId;
import com.cyledex.data_energistics.common.blockentity.tower.equalization.TowerEnergyEndpointRole;
import com.cyledex.data_energistics.common.blockentity.tower.equalization.TowerEnergyEndpointSnapshot;
import com.cyledex.data_energistics.common.blockentity.tower.equalization.TowerEnergyEqualizationSnapshot;
import com.cyledex.data_energistics.common.blockentity.tower.equalization.TowerEnergySinkAllocation;
import com.cyledex.data_energistics.common.blockentity.tower.equalization.TowerEnergySourceAllocation;
import com.cyledex.data_energistics.common.blockentity.tower.network.binding.TowerBinding;
import com.cyledex.data_energistics.common.blockentity.tower.network.binding.TowerBindingSource;
import com.cyledex.data_energistics.common.data.DEBlocks;
import com.cyledex.data_energistics.common.network.packets.tower.DataDistributionTowerTargetsPayload;
import com.glodblock.github.appflux.common.me.key.FluxKey;
import com.glodblock.github.appflux.common.me.key.type.EnergyType;

import io.netty.buffer.Unpooled;

import it.unimi.dsi.fastutil.objects.ObjectList;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.blockentity.grid.AENetworkedBlockEntity;
import appeng.me.Grid;
import appeng.me.ManagedGridNode;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.connection.ConnectionType;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import com.mojang.authlib.GameProfile;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The tower, placed in a server level by the start's registers, levelling FE batteries bound to it. */
class DataDistributionTowerTest {
    static final BlockPos TOWER = new BlockPos(0, 64, 0);
    /**
     * A bare block with no behaviour of its own; its energy comes only from the capability
     * registered in start().
     */
    static final Block BATTERY = new Block(BlockBehaviour.Properties.of());
    /**
     * Keyed by position and never cleared; each test uses its own positions, so entries left by
     * one test never meet another.
     */
    static final Map<BlockPos, IEnergyStorage> BATTERIES = new HashMap<>();

    @TempDir
    static Path world;

    @BeforeAll
    static void start() throws Exception {
        StandInLoader.start(Dist.DEDICATED_SERVER, "appflux");
        // The provider ignores state, block entity and side and looks only at the position, so the
        // same Battery can answer at two positions, as the shared-storage test needs.
        new RegisterCapabilitiesEvent().registerBlock(Capabilities.EnergyStorage.BLOCK, (level, pos, state, be, side) -> BATTERIES.get(pos), BATTERY);
    }

    /**
     * An FE buffer that moves at most maxIo per call; a balky one takes nothing for real though it says it would, a
     * lying one reports twice what it gave.
     */
    static final class Battery implements IEnergyStorage {
        final int capacity;
        final int maxIo;
        int stored;
        /**
         * When set, a real receive takes nothing while a simulated one still reports what it would
         * take, so the tower's dry run and its real move disagree.
         */
        boolean balky;
        /**
         * When set, a real extract reports double what left the battery; simulated extracts stay
         * truthful.
         */
        boolean lying;

        Battery(int stored, int capacity, int maxIo) {
            this.stored = stored;
            this.capacity = capacity;
            this.maxIo = maxIo;
        }

        @Override
        public int receiveEnergy(int toReceive, boolean simulate) {
            // Bounded three ways: the amount asked, maxIo and the free room; with 100 stored of
            // 1000 and maxIo 50, asking for 500 moves 50.
            int moved = Math.min(Math.min(toReceive, maxIo), capacity - stored);
            if (!simulate && balky) return 0;
            if (!simulate) stored += moved;
            return moved;
        }

        @Override
        public int extractEnergy(int toExtract, boolean simulate) {
            int moved = Math.min(Math.min(toExtract, maxIo), stored);
            if (!simulate) stored -= moved;
            // With lying set, a real extract of 50 removes 50 but returns 100.
            return lying && !simulate ? moved * 2 : moved;
        }

        @Override
        public int getEnergyStored() {
            return stored;
        }

        @Override
        public int getMaxEnergyStored() {
            return capacity;
        }

        @Override
        public boolean canExtract() {
            return true;
        }

        @Override
        public boolean canReceive() {
            return true;
        }
    }

    static DataDistributionTowerBlockEntity tower(ServerLevel level) {
        level.setBlock(TOWER, DEBlocks.DATA_DISTRIBUTION_TOWER.get().defaultBlockState(), 3);
        return assertInstanceOf(DataDistributionTowerBlockEntity.class, level.getBlockEntity(TOWER));
    }

    static Battery battery(ServerLevel level, BlockPos pos, Battery battery) {
        level.setBlock(pos, BATTERY.defaultBlockState(), 3);
        BATTERIES.put(pos, battery);
        return battery;
    }

    /**
     * All bindings face west, are balanced and manual; only the position and direction vary
     * between tests.
     */
    static TowerBinding binding(BlockPos pos, TowerEnergyDirection direction) {
        return new TowerBinding(new TowerEnergyEndpointId(pos, Direction.WEST), direction, TowerEnergyEndpointRole.BALANCED,
                TowerBindingSource.MANUAL);
    }

    @Test
    void levelsBoundBatteriesEachTickAndReportsItsTargetsToTheClient() {
        ServerLevel level = new MinecraftServer(world).overworld();
        var tower = tower(level);
        BlockPos a = new BlockPos(2, 64, 0), b = new BlockPos(4, 64, 0), c = new BlockPos(6, 64, 0);
        var full = battery(level, a, new Battery(900, 1000, 10_000));
        var low = battery(level, b, new Battery(100, 1000, 10_000));
        var big = battery(level, c, new Battery(200, 2000, 10_000));
        for (BlockPos pos : List.of(a, b, c)) assertTrue(tower.bind(binding(pos, TowerEnergyDirection.BOTH)));
        assertFalse(tower.bind(binding(TOWER, TowerEnergyDirection.BOTH)), "not the tower itself");
        assertFalse(tower.bind(binding(a, TowerEnergyDirection.INSERT)), "one binding per position");
        // Drops whatever placing and binding queued, so the next drain holds only what the tick
        // sent.
        PacketDistributor.drainSent();

        level.tick(() -> true);
        // Together the three hold 1200 of 4000, a fill of 0.3, so each is brought to 0.3 of its
        // own capacity: 300, 300 and 600.
        assertEquals(List.of(300, 300, 600), List.of(full.stored, low.stored, big.stored));
        // Only the full battery is above its share; it gives 600, of which the low one takes 200
        // and the big one 400.
        assertEquals(600, tower.lastTransaction().insertedFe());
        var sent = PacketDistributor.drainSent();
        assertEquals(1, sent.size());
        // One targets packet goes to every player in the tower's dimension.
        assertEquals(PacketDistributor.Route.DIMENSION, sent.getFirst().route());

        // The client's copy of the tower learns the targets.
        var clientLevel = new ClientLevel(Level.OVERWORLD);
        clientLevel.setBlock(TOWER, DEBlocks.DATA_DISTRIBUTION_TOWER.get().defaultBlockState(), 3);
        var client = new LocalPlayer(clientLevel, new GameProfile(java.util.UUID.randomUUID(), "Alice"));
        // The packet goes through a real encode and decode with its stream codec before the client
        // handler sees it, so both directions of the codec are exercised.
        var buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY, ConnectionType.OTHER);
        DataDistributionTowerTargetsPayload.STREAM_CODEC.encode(buffer, (DataDistributionTowerTargetsPayload) sent.getFirst().payload());
        DataDistributionTowerTargetsPayload.handle(DataDistributionTowerTargetsPayload.STREAM_CODEC.decode(buffer),
                PayloadRegistrar.directContext(client));
        // The client level has its own tower block entity, made by placing the block there; the
        // handler fills in its targets.
        var clientTower = (DataDistributionTowerBlockEntity) clientLevel.getBlockEntity(TOWER);
        assertEquals(List.of(a, b, c), clientTower.targets());

        // Unchanged targets are not sent again; an unbound one is.
        level.tick(() -> true);
        // Levels are already even and the target list is unchanged, so this tick sends nothing.
        assertTrue(PacketDistributor.drainSent().isEmpty());
        tower.unbind(b);
        level.tick(() -> true);
        assertEquals(List.of(a, c), ((DataDistributionTowerTargetsPayload) PacketDistributor.drainSent().getFirst().payload()).targets());
    }

    @Test
    void directionsRateLimitsAndAFaultyEndpointAreRespected() {
        ServerLevel level = new MinecraftServer(world).overworld();
        var tower = tower(level);
        // Three batteries north of the tower at two-block spacing: a full source, an empty one
        // bound extract-only, and an empty one limited to 50 per call.
        BlockPos source = new BlockPos(0, 64, 2), sinkOnly = new BlockPos(0, 64, 4), slow = new BlockPos(0, 64, 6);
        var full = battery(level, source, new Battery(1000, 1000, 10_000));
        var empty = battery(level, sinkOnly, new Battery(0, 1000, 10_000));
        var trickle = battery(level, slow, new Battery(0, 1000, 50));
        tower.bind(binding(source, TowerEnergyDirection.BOTH));
        // EXTRACT lets the tower only take from this battery, and an empty one has nothing to
        // give, so it stays at 0 whatever the others hold.
        tower.bind(binding(sinkOnly, TowerEnergyDirection.EXTRACT));
        tower.bind(binding(slow, TowerEnergyDirection.BOTH));
        // The slow battery caps the whole move: its maxIo of 50 is all the source can place, so
        // the source drops from 1000 to 950.
        level.tick(() -> true);
        // The extract-only battery takes nothing; the slow one takes 50 per tick.
        assertEquals(List.of(950, 0, 50), List.of(full.stored, empty.stored, trickle.stored));

        // What a sink does not take after all goes back to the source.
        trickle.balky = true;
        // The simulated receive still promises 50, the source gives 50, the real receive takes 0,
        // and the 50 goes back into the source, which has room for it at 950 of 1000.
        level.tick(() -> true);
        assertEquals(List.of(950, 0, 50), List.of(full.stored, empty.stored, trickle.stored));
        assertEquals(0, tower.lastTransaction().insertedFe());
        assertEquals(0, tower.quarantinedFe());
        // A source that reports more than it was asked for faults the transfer.
        trickle.balky = false;
        full.lying = true;
        // With lying set, a real extract of n reports 2n, and the tick's transaction then carries
        // a failure text rather than a completed transfer.
        level.tick(() -> true);
        assertTrue(tower.lastTransaction().failure().startsWith("Endpoint"));
    }

    @Test
    void aStorageReachedTwiceCountsOnceAndEnergyPlacedNowhereWaitsInTheTower() {
        ServerLevel level = new MinecraftServer(world).overworld();
        var tower = tower(level);
        BlockPos front = new BlockPos(0, 64, -2), back = new BlockPos(0, 64, -4), other = new BlockPos(0, 64, -6);
        var shared = battery(level, front, new Battery(900, 1000, 10_000));
        // The same Battery object is registered at a second position, so two bindings reach one
        // storage.
        battery(level, back, shared);
        var low = battery(level, other, new Battery(100, 1000, 10_000));
        for (BlockPos pos : List.of(front, back, other)) tower.bind(binding(pos, TowerEnergyDirection.BOTH));
        level.tick(() -> true);
        // Counted once, the storages hold 1000 of 2000, half full, so the shared one gives 400 and
        // the low one rises from 100 to 500.
        assertEquals(List.of(500, 500), List.of(shared.stored, low.stored));

        // Neither the sink nor the source takes energy for real: what was taken waits in the tower.
        shared.stored = 1000;
        // Reset to 1000 and 0 so the tower moves 500 again; balky only blocks real receives, so
        // the shared battery can still give.
        low.stored = 0;
        shared.balky = true;
        low.balky = true;
        level.tick(() -> true);
        // The 500 came out of the shared battery, the low one refused it for real, and sending it
        // back also failed, so the tower keeps it and counts it here.
        assertEquals(500, tower.quarantinedFe());
        assertEquals("500 FE could not be placed", tower.lastTransaction().failure());
        // It is offered first on the next tick.
        low.balky = false;
        // The tower offers the 500 it holds before levelling anything; the low battery now takes
        // it, bringing the held amount to 0 and both storages to 500.
        level.tick(() -> true);
        assertEquals(0, tower.quarantinedFe());
        assertEquals(500, low.stored);
    }

    @Test
    void withAppliedFluxAnMeBlockGivesAndTakesFeThroughItsGrid() {
        ServerLevel level = new MinecraftServer(world).overworld();
        var tower = tower(level);
        BlockPos me = new BlockPos(-2, 64, 0), cell = new BlockPos(-4, 64, 0);
        level.setBlock(me, DEBlocks.DIGITAL_SUPPLY_INTERFACE.get().defaultBlockState(), 3);
        var grid = new Grid(1000, 100);
        ((ManagedGridNode) ((AENetworkedBlockEntity) level.getBlockEntity(me)).getMainNode()).connect(grid);
        grid.getEnergyService().injectPower(100, Actionable.MODULATE);
        var network = grid.getStorageService().getInventory();
        var fe = FluxKey.of(EnergyType.FE);
        // 900 FE stored in the grid under the Applied Flux FE key; the network's amount is read
        // back as a long.
        network.insert(fe, 900, Actionable.MODULATE, IActionSource.empty());
        var battery = battery(level, cell, new Battery(100, 1000, 10_000));
        tower.bind(binding(me, TowerEnergyDirection.BOTH));
        tower.bind(binding(cell, TowerEnergyDirection.BOTH));
        level.tick(() -> true);
        // The grid's 900 and the battery's 100 total 1000, split 500 and 500, so 400 FE left the
        // grid through the interface.
        assertEquals(List.of(500L, 500), List.of(network.get(fe), battery.stored));
        battery.stored = 1000;
        level.tick(() -> true);
        // With the battery refilled to 1000 the total is 1500, split 750 each, so 250 FE went back
        // into the grid.
        assertEquals(List.of(750L, 750), List.of(network.get(fe), battery.stored));
    }

    @Test
    void buffersTakeTheSurplusAndCoverTheShortfallOfTheBalancedEndpoints() {
        var a = new TowerEnergyEndpointId(new BlockPos(1, 0, 0), Direction.UP);
        var b = new TowerEnergyEndpointId(new BlockPos(2, 0, 0), Direction.UP);
        var buffer = new TowerEnergyEndpointId(new BlockPos(3, 0, 0), Direction.UP);
        // The planner runs directly on a snapshot with no level, and the plan lists sources and
        // sinks in the order the endpoints were given.
        var surplus = FillRatioTowerEnergyEqualizer.INSTANCE.plan(new TowerEnergyEqualizationSnapshot(ObjectList.of(
                new TowerEnergyEndpointSnapshot(a, TowerEnergyEndpointRole.BALANCED, 900, 1000, 900, 100),
                new TowerEnergyEndpointSnapshot(b, TowerEnergyEndpointRole.BALANCED, 100, 1000, 100, 50),
                new TowerEnergyEndpointSnapshot(buffer, TowerEnergyEndpointRole.BUFFER, 0, 10_000, 0, 10_000))));
        // The balanced pair holds 1000 of 2000, so each is aimed at 500: a has 400 above that and
        // gives all 400.
        assertEquals(List.of(new TowerEnergySourceAllocation(a, 400)), surplus.sources());
        // b is 400 short, but its last limit of 50 lets it take only 50, so the buffer takes the
        // other 350.
        assertEquals(List.of(new TowerEnergySinkAllocation(b, 50), new TowerEnergySinkAllocation(buffer, 350)), surplus.sinks());

        var shortfall = FillRatioTowerEnergyEqualizer.INSTANCE.plan(new TowerEnergyEqualizationSnapshot(ObjectList.of(
                new TowerEnergyEndpointSnapshot(a, TowerEnergyEndpointRole.BALANCED, 900, 1000, 100, 100),
                new TowerEnergyEndpointSnapshot(b, TowerEnergyEndpointRole.BALANCED, 100, 1000, 100, 1000),
                new TowerEnergyEndpointSnapshot(buffer, TowerEnergyEndpointRole.BUFFER, 5000, 10_000, 250, 0))));
        // Now a may give only 100 while b needs 400 to reach 500; the buffer covers 250, as far as
        // its own limit lets it give.
        assertEquals(List.of(new TowerEnergySourceAllocation(a, 100), new TowerEnergySourceAllocation(buffer, 250)),
                shortfall.sources());
        assertEquals(List.of(new TowerEnergySinkAllocation(b, 350)), shortfall.sinks());
        // totalFe equals what the sinks take: 100 from a plus 250 from the buffer, all going to b.
        assertEquals(350, shortfall.totalFe());
    }
}
