/*
 * Keeps a list of bound energy endpoints. On each serverTick it resolves them to FE storages,
 * reports the reached positions to clients when they change, hands out energy held back from
 * earlier ticks, then freezes each endpoint into a snapshot and asks the equalizer for a plan,
 * which it carries out. execute extracts from the planned sources into a pool, inserts the pool
 * into the sinks, returns what is left to the sources and keeps any remainder as quarantined FE.
 * That remainder is saved with the bindings and can be drawn off by neighbours through
 * waitingEnergy. The nested FeEndpoint wraps each storage and throws on any reply that moves a
 * negative amount or more than was asked.
 */
package com.cyledex.data_energistics.common.blockentity.tower;

import appeng.blockentity.grid.AENetworkedBlockEntity;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.common.block.tower.DataDistributionTowerBlock;
import com.cyledex.data_energistics.common.blockentity.tower.energy.TowerEnergyDirection;
import com.cyledex.data_energistics.common.blockentity.tower.energy.TowerEnergyEndpointResolverContext;
import com.cyledex.data_energistics.common.blockentity.tower.energy.registry.TowerEnergyEndpointIntegration;
import com.cyledex.data_energistics.common.blockentity.tower.equalization.FillRatioTowerEnergyEqualizer;
import com.cyledex.data_energistics.common.blockentity.tower.equalization.TowerEnergyEndpointId;
import com.cyledex.data_energistics.common.blockentity.tower.equalization.TowerEnergyEndpointRole;
import com.cyledex.data_energistics.common.blockentity.tower.equalization.TowerEnergyEndpointSnapshot;
import com.cyledex.data_energistics.common.blockentity.tower.equalization.TowerEnergyEqualizationPlan;
import com.cyledex.data_energistics.common.blockentity.tower.equalization.TowerEnergyEqualizationSnapshot;
import com.cyledex.data_energistics.common.blockentity.tower.equalization.TowerEnergyEqualizer;
import com.cyledex.data_energistics.common.blockentity.tower.equalization.TowerEnergySinkAllocation;
import com.cyledex.data_energistics.common.blockentity.tower.equalization.TowerEnergySourceAllocation;
import com.cyledex.data_energistics.common.blockentity.tower.network.binding.TowerBinding;
import com.cyledex.data_energistics.common.blockentity.tower.network.energy.TowerDomainEnergyEndpoint;
import com.cyledex.data_energistics.common.blockentity.tower.network.energy.TowerEnergyLocation;
import com.cyledex.data_energistics.common.blockentity.tower.network.energy.TowerEnergyTransactionResult;
import com.cyledex.data_energistics.common.blockentity.tower.network.energy.TowerEnergyTransferEndpoint;
import com.cyledex.data_energistics.common.blockentity.tower.network.energy.TowerEnergyTransferException;
import com.cyledex.data_energistics.common.data.DEBlockEntities;
import com.cyledex.data_energistics.common.network.packets.tower.DataDistributionTowerTargetsPayload;
import com.cyledex.data_energistics.common.plugin.PluginRegistries;

import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongList;
import it.unimi.dsi.fastutil.objects.Object2LongLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2LongMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;
import it.unimi.dsi.fastutil.objects.ObjectLists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jspecify.annotations.Nullable;

/**
 * The data distribution tower: it holds the endpoints bound to it and, every server tick, reaches each through the
 * first registered endpoint integration that answers (else its plain FE storage), levels their energy by the
 * equalizer's plan, and tells the players in its dimension which targets it reaches whenever that changes.
 */
public final class DataDistributionTowerBlockEntity extends AENetworkedBlockEntity implements TowerEnergyEndpointResolverContext {
    /**
     * Shared by all towers; its plan reads only the snapshot passed in.
     */
    private final TowerEnergyEqualizer equalizer = FillRatioTowerEnergyEqualizer.INSTANCE;
    /**
     * Changed only by bind, unbind and loadTag; bind refuses a second binding at a position
     * already bound.
     */
    private final ObjectList<TowerBinding> bindings = new ObjectArrayList<>();
    /**
     * Starts empty and is replaced as a whole, by serverTick on the server and by receiveTargets
     * on a client, never changed in place.
     */
    private List<BlockPos> reportedTargets = List.of();
    /**
     * False until the first serverTick, so that tick sends its target list even when it is empty
     * and equals the initial value.
     */
    private boolean reported;
    /**
     * FE taken from sources that neither a sink nor its own source would take; saved under
     * quarantined_fe, fed to endpoints by releaseQuarantine and drained by neighbours through
     * waitingEnergy.
     */
    private long quarantinedFe;
    private @Nullable TowerEnergyTransactionResult lastTransaction;
    /**
     * An IEnergyStorage over quarantinedFe that accepts nothing and reports a capacity equal to
     * what it stores, so it always looks full.
     */
    private final IEnergyStorage waitingEnergy = new IEnergyStorage() {
        @Override
        public int receiveEnergy(int toReceive, boolean simulate) {
            return 0;
        }

        @Override
        public int extractEnergy(int toExtract, boolean simulate) {
            // Clamped below at zero and above at the quarantine, so a request for 500 against 120
            // waiting FE yields 120; the int cast holds because the result never exceeds
            // toExtract.
            int taken = (int) Math.min(Math.max(0, toExtract), quarantinedFe);
            // A simulation only reports; a real draw lowers the quarantine and marks the tower
            // dirty so the lower value is saved.
            if (!simulate && taken > 0) {
                quarantinedFe -= taken;
                setChanged();
            }
            return taken;
        }

        @Override
        public int getEnergyStored() {
            // quarantinedFe is a long; any amount above Integer.MAX_VALUE is reported as
            // Integer.MAX_VALUE.
            return (int) Math.min(Integer.MAX_VALUE, quarantinedFe);
        }

        @Override
        public int getMaxEnergyStored() {
            return getEnergyStored();
        }

        @Override
        public boolean canExtract() {
            return true;
        }

        @Override
        public boolean canReceive() {
            return false;
        }
    };

    public DataDistributionTowerBlockEntity(BlockPos pos, BlockState state) {
        super(DEBlockEntities.DATA_DISTRIBUTION_TOWER_BLOCK_ENTITY.get(), pos, state);
    }

    /** Binds an endpoint; refused for the tower itself and for a position already bound. */
    public boolean bind(TowerBinding binding) {
        // Compares by position only, so a second binding for another side of the same block is
        // refused too.
        if (isTowerBlock(binding.position()) || bindings.stream().anyMatch(bound -> bound.position().equals(binding.position()))) {
            return false;
        }
        // setChanged marks the tower for saving; the new endpoint is first resolved on the next
        // serverTick.
        bindings.add(binding);
        setChanged();
        return true;
    }

    public boolean unbind(BlockPos position) {
        // Removes every binding at the position; the tower is marked dirty only when one was
        // removed.
        boolean removed = bindings.removeIf(bound -> bound.position().equals(position));
        if (removed) {
            setChanged();
        }
        return removed;
    }

    public ObjectList<TowerBinding> bindings() {
        // A read-only view: callers cannot add or remove bindings, but they see later bind and
        // unbind calls.
        return ObjectLists.unmodifiable(bindings);
    }

    /** The targets the tower reaches: on the server those it last reported, on a client those it was told. */
    public List<BlockPos> targets() {
        return reportedTargets;
    }

    public void receiveTargets(List<BlockPos> targets) {
        // Stores an unmodifiable copy, so later changes to the caller's list do not show here; a
        // null element throws.
        reportedTargets = List.copyOf(targets);
    }

    /** The last tick's transfer, or null before the first one that moved energy. */
    public @Nullable TowerEnergyTransactionResult lastTransaction() {
        return lastTransaction;
    }

    public long quarantinedFe() {
        return quarantinedFe;
    }

    /**
     * The tower's energy as a neighbour at the queried position and face sees it: the same at each, the energy that
     * waits in the tower ({@link #quarantinedFe()}), which can be drawn off; nothing is taken in.
     */
    public IEnergyStorage getEnergyStorageForQuery(BlockPos pos, @Nullable Direction side) {
        return waitingEnergy;
    }

    public void serverTick() {
        // Endpoints are resolved afresh each tick, so a storage that appears, disappears or
        // changes integration is picked up without rebinding.
        ObjectList<FeEndpoint> endpoints = resolveEndpoints();
        List<BlockPos> targets = endpoints.stream().map(endpoint -> endpoint.endpoint().position()).toList();
        // targets keeps binding order, without unresolved or duplicate storages; List.equals
        // compares element by element, so a mere reorder also counts as a change and is resent.
        if (!reported || !targets.equals(reportedTargets)) {
            reportedTargets = targets;
            reported = true;
            if (level instanceof ServerLevel serverLevel) {
                // Only on a ServerLevel; the packet goes to every player in the tower's dimension,
                // not just those nearby.
                PacketDistributor.sendToPlayersInDimension(serverLevel, new DataDistributionTowerTargetsPayload(worldPosition, targets));
            }
        }
        // Runs before the snapshots are taken, so energy placed here counts toward this tick's
        // stored totals.
        releaseQuarantine(endpoints);
        ObjectList<TowerEnergyEndpointSnapshot> snapshots = new ObjectArrayList<>();
        // freeze probes each storage with simulated transfers of up to Integer.MAX_VALUE FE and
        // captures stored energy and capacity at this moment.
        endpoints.forEach(endpoint -> snapshots.add(endpoint.freeze()));
        TowerEnergyEqualizationPlan plan = equalizer.plan(new TowerEnergyEqualizationSnapshot(snapshots));
        // An empty plan moves nothing and leaves lastTransaction and the dirty flag as they were.
        if (plan.totalFe() > 0L) {
            lastTransaction = execute(plan, endpoints);
            setChanged();
        }
    }

    /**
     * Returns no endpoints while the tower has no level. For each binding, integrations are tried
     * in the order all() yields them and the first non-null storage wins; the plain FE capability
     * is the fallback, and only for targets that are neither a tower nor an AE networked block
     * entity.
     */
    private ObjectList<FeEndpoint> resolveEndpoints() {
        ObjectList<FeEndpoint> endpoints = new ObjectArrayList<>();
        if (level == null) {
            return endpoints;
        }
        // Compared by identity, not equals, so two distinct storage objects that compare equal are
        // both still used.
        Set<Object> identities = Collections.newSetFromMap(new IdentityHashMap<>());
        for (TowerBinding binding : bindings) {
            TowerEnergyEndpointId id = binding.endpoint();
            IEnergyStorage storage = null;
            for (TowerEnergyEndpointIntegration integration : PluginRegistries.COMMON.towerEnergy.all()) {
                storage = integration.resolve(this, id.position(), id.side());
                if (storage != null) {
                    break;
                }
            }
            if (storage == null && targetAllowsFe(id.position())) {
                storage = level.getCapability(Capabilities.EnergyStorage.BLOCK, id.position(), id.side());
            }
            // Two bindings reaching one storage would count its energy twice.
            if (storage != null && identities.add(storage)) {
                // The first binding to reach a storage keeps it with that binding's direction and
                // role; later bindings to the same storage are dropped for this tick.
                endpoints.add(new FeEndpoint(new TowerDomainEnergyEndpoint(new TowerEnergyLocation(level, id.position()), id,
                        storage, storage, binding.direction()), binding.role()));
            }
        }
        return endpoints;
    }

    /** Energy taken in an earlier tick and placed nowhere goes to the first endpoints that take it now. */
    private void releaseQuarantine(ObjectList<FeEndpoint> endpoints) {
        // Endpoints are filled in list order, each with what its simulated insertion accepts,
        // which is 0 for an extract-only binding. With 150 FE waiting and endpoints accepting 100
        // and then 80, the first takes 100 and the second the remaining 50.
        for (FeEndpoint endpoint : endpoints) {
            if (quarantinedFe <= 0L) {
                return;
            }
            // The simulation comes first, so the real insert asks only for what the endpoint said
            // it would accept; checked throws if the storage then moves more.
            quarantinedFe -= endpoint.insert(endpoint.simulateInsertion(quarantinedFe));
        }
    }

    /**
     * byId maps each planned id back to its FeEndpoint; the plan is built from snapshots of these
     * same endpoints, so every id it names is present.
     */
    private TowerEnergyTransactionResult execute(TowerEnergyEqualizationPlan plan, ObjectList<FeEndpoint> endpoints) {
        Map<TowerEnergyEndpointId, FeEndpoint> byId = new HashMap<>();
        endpoints.forEach(endpoint -> byId.put(endpoint.endpoint(), endpoint));
        // A linked map keeps extraction order, so leftovers go back to sources in the order they
        // gave.
        Object2LongMap<FeEndpoint> taken = new Object2LongLinkedOpenHashMap<>();
        long pool = 0L;
        long inserted = 0L;
        List<String> failures = new ArrayList<>();
        try {
            for (TowerEnergySourceAllocation source : plan.sources()) {
                FeEndpoint endpoint = byId.get(source.endpoint());
                // Each source gives what its simulated extraction allows, at most the planned
                // amount; a source that gives less leaves the pool short, and the later sinks get
                // less.
                long got = endpoint.extract(endpoint.simulateExtraction(source.amount()));
                taken.put(endpoint, got);
                pool += got;
            }
            for (TowerEnergySinkAllocation sink : plan.sinks()) {
                FeEndpoint endpoint = byId.get(sink.endpoint());
                // A sink never receives more than the pool holds, so the sinks late in the plan
                // absorb any shortfall from the sources.
                long put = endpoint.insert(endpoint.simulateInsertion(Math.min(sink.amount(), pool)));
                pool -= put;
                inserted += put;
            }
        } catch (TowerEnergyTransferException exception) {
            // A storage that moved a negative amount or more than asked stops both loops; the
            // energy already in the pool is still handled below.
            failures.add(exception.getMessage());
        }
        // What no sink took goes back where it came from; what cannot go back waits in the tower.
        for (Object2LongMap.Entry<FeEndpoint> entry : taken.object2LongEntrySet()) {
            if (pool > 0L) {
                // Each source gets back at most what it gave, through receiveEnergy whatever its
                // binding's direction. Example: a plan moves 100 from A to B 60 and C 40; if C
                // takes only 30, the pool holds 10 and A takes it back, or, if A refuses, the 10
                // FE is quarantined.
                pool -= entry.getKey().compensateExtraction(Math.min(pool, entry.getLongValue()));
            }
        }
        if (pool > 0L) {
            failures.add(pool + " FE could not be placed");
            // Quarantined energy persists and is offered to endpoints by releaseQuarantine on the
            // next tick, before the snapshots.
            quarantinedFe += pool;
        }
        ObjectList<TowerEnergyEndpointSnapshot> after = new ObjectArrayList<>();
        for (FeEndpoint endpoint : endpoints) {
            // Each bound block entity is marked dirty whether or not it moved energy, then frozen
            // again so the result shows the state after the transfer.
            endpoint.publishMutation();
            after.add(endpoint.freeze());
        }
        // inserted is capped at the planned total; the result also gets the FE neither placed nor
        // returned and whether any extraction ran.
        return new TowerEnergyTransactionResult(after, plan.totalFe(), Math.min(inserted, plan.totalFe()), pool,
                !taken.isEmpty(), String.join("; ", failures));
    }

    @Override
    public @Nullable Level level() {
        return level;
    }

    @Override
    public LongList cachedEndpointPositions() {
        // Packs each bound position with BlockPos.asLong, in binding order, into a fresh list on
        // every call.
        LongList positions = new LongArrayList();
        bindings.forEach(binding -> positions.add(binding.position().asLong()));
        return positions;
    }

    @Override
    public boolean targetAllowsFe(BlockPos position) {
        // The FE capability lookup is refused for other towers and for AE networked block
        // entities.
        return !isTowerBlock(position) && !isDedicatedAeGridTarget(position);
    }

    /** An AE2 networked block is reached through its grid, not through FE. */
    @Override
    public boolean isDedicatedAeGridTarget(BlockPos position) {
        // False while the tower has no level.
        return level != null && level.getBlockEntity(position) instanceof AENetworkedBlockEntity;
    }

    @Override
    public boolean isTowerBlock(BlockPos position) {
        // Checks the block at the position, so it matches any tower, this one included; false
        // while the tower has no level.
        return level != null && level.getBlockState(position).getBlock() instanceof DataDistributionTowerBlock;
    }

    @Override
    public void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        // Bindings are written in order under bindings, and quarantined_fe keeps energy still in
        // transit across saves.
        super.saveAdditional(tag, registries);
        ListTag list = new ListTag();
        bindings.forEach(binding -> list.add(binding.save()));
        tag.put("bindings", list);
        tag.putLong("quarantined_fe", quarantinedFe);
    }

    @Override
    public void loadTag(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadTag(tag, registries);
        // Cleared first, so loading into a live entity replaces the bindings instead of appending
        // to them.
        bindings.clear();
        ListTag list = tag.getList("bindings", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            try {
                bindings.add(TowerBinding.load(list.getCompound(i)));
            } catch (IllegalArgumentException exception) {
                Data_Energistics.LOGGER.warn("Dropped an unreadable tower binding at {}", worldPosition);
            }
        }
        // A missing key reads as 0.
        quarantinedFe = tag.getLong("quarantined_fe");
    }

    /** A bound endpoint reached as FE, moving only the way its binding allows. */
    private record FeEndpoint(TowerDomainEnergyEndpoint domain, TowerEnergyEndpointRole role) implements TowerEnergyTransferEndpoint {
        @Override
        public TowerEnergyEndpointId endpoint() {
            return domain.endpoint();
        }

        @Override
        public TowerEnergyEndpointSnapshot freeze() {
            // stored is floored at 0 and capacity raised to at least stored, so the snapshot's
            // constructor, which rejects a capacity below stored, accepts whatever the storage
            // reports.
            IEnergyStorage storage = domain.storage();
            long stored = Math.max(0, storage.getEnergyStored());
            return new TowerEnergyEndpointSnapshot(endpoint(), role, stored, Math.max(stored, storage.getMaxEnergyStored()),
                    simulateExtraction(Integer.MAX_VALUE), simulateInsertion(Integer.MAX_VALUE));
        }

        @Override
        public long simulateExtraction(long maximum) {
            TowerEnergyDirection direction = domain.direction();
            // Zero, without touching the storage, when the binding is insert-only or the storage
            // cannot extract.
            return direction.allowsExtraction() && domain.storage().canExtract()
                    ? checked(domain.storage().extractEnergy(clamp(maximum), true), maximum) : 0L;
        }

        @Override
        public long extract(long amount) {
            // No direction check here; callers pass the amount simulateExtraction allowed, and a
            // non-positive amount returns 0 without calling the storage.
            return amount <= 0L ? 0L : checked(domain.storage().extractEnergy(clamp(amount), false), amount);
        }

        @Override
        public long compensateExtraction(long amount) {
            // Puts energy back into a source; unlike simulateInsertion it checks neither the
            // binding's direction nor canReceive.
            return amount <= 0L ? 0L : checked(domain.storage().receiveEnergy(clamp(amount), false), amount);
        }

        @Override
        public long simulateInsertion(long maximum) {
            // Zero, without touching the storage, when the binding is extract-only or the storage
            // cannot receive.
            return domain.direction().allowsInsertion() && domain.storage().canReceive()
                    ? checked(domain.storage().receiveEnergy(clamp(maximum), true), maximum) : 0L;
        }

        @Override
        public long insert(long amount) {
            return amount <= 0L ? 0L : checked(domain.storage().receiveEnergy(clamp(amount), false), amount);
        }

        @Override
        public void publishMutation() {
            // Marks the bound block entity dirty so its changed energy is saved; positions without
            // a block entity are skipped.
            BlockEntity blockEntity = domain.location().level().getBlockEntity(domain.location().position());
            if (blockEntity != null) {
                blockEntity.setChanged();
            }
        }

        @Override
        public String description() {
            return domain.location().position() + " from " + endpoint().side();
        }

        private static int clamp(long amount) {
            // Fits a long request into the int range the storage methods take: negatives become 0,
            // and anything above Integer.MAX_VALUE becomes Integer.MAX_VALUE.
            return (int) Math.min(Integer.MAX_VALUE, Math.max(0L, amount));
        }

        private long checked(int moved, long asked) {
            // Compares against the unclamped request: asking 50 and getting back 60 throws, as
            // does any negative reply.
            if (moved < 0 || moved > asked) {
                throw new TowerEnergyTransferException("Endpoint " + description() + " moved " + moved + " FE of " + asked);
            }
            return moved;
        }
    }
}
