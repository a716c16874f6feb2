/*
 * Lets adapters from the plugin registry drive an AE2-connected block. On its first call,
 * adapters() collects those that accept this interface, loading each one's saved compound and
 * letting it discover its surroundings. Each server tick then updates links and ticks every
 * adapter, and the adapters move resources through the network using the transfer methods here.
 * Automation inserts pass through acceptItem and acceptFluid to the adapters in list order.
 * Adapter state is kept in one compound keyed by adapter id, read on load and rewritten on save.
 */
package com.cyledex.data_energistics.common.blockentity.digitalsupply;

import appeng.api.config.Actionable;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.storage.MEStorage;
import appeng.blockentity.grid.AENetworkedBlockEntity;

import com.cyledex.data_energistics.api.registry.digitalsupply.DigitalSupplyInterfaceAdapter;
import com.cyledex.data_energistics.api.registry.digitalsupply.DigitalSupplyInterfaceTarget;
import com.cyledex.data_energistics.api.registry.digitalsupply.DigitalSupplyTransferContext;
import com.cyledex.data_energistics.common.data.DEBlockEntities;
import com.cyledex.data_energistics.common.plugin.PluginRegistries;
import com.cyledex.data_energistics.util.InsertOnlyHandlers;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;
import it.unimi.dsi.fastutil.objects.ObjectLists;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;

import org.jspecify.annotations.Nullable;

/**
 * The digital supply interface: an AE2 networked block that hands itself to the supply adapters registered through the
 * plugin API. The adapters that support it are found on its first server tick (highest priority first) and given their
 * saved state; each tick they update their links and move resources through its network; items and fluids offered to
 * it go to the first adapters that take them; removing it detaches them.
 */
public final class DigitalSupplyInterfaceBlockEntity extends AENetworkedBlockEntity
        implements DigitalSupplyInterfaceTarget, DigitalSupplyTransferContext {
    /**
     * Null until adapters() first runs; setRemoved and saveAdditional use null to tell that no
     * adapter was attached.
     */
    private @Nullable ObjectList<DigitalSupplyInterfaceAdapter> adapters;
    /**
     * Adapter states as last loaded or saved, keyed by the adapter id string.
     */
    private CompoundTag adapterStates = new CompoundTag();

    public DigitalSupplyInterfaceBlockEntity(BlockPos pos, BlockState state) {
        super(DEBlockEntities.DIGITAL_SUPPLY_INTERFACE.get(), pos, state);
    }

    /** The adapters working on this interface, found on first use. */
    public ObjectList<DigitalSupplyInterfaceAdapter> adapters() {
        if (adapters == null) {
            adapters = new ObjectArrayList<>();
            for (DigitalSupplyInterfaceAdapter adapter : PluginRegistries.COMMON.digitalSupplyAdapters()) {
                if (adapter.supports(this)) {
                    // getCompound yields an empty compound for an adapter with no saved entry, so
                    // a new adapter starts from an empty state.
                    adapter.loadState(adapterStates.getCompound(adapter.id().toString()));
                    adapter.discover(this);
                    adapters.add(adapter);
                }
            }
        }
        // Callers get a read-only view; the backing list is built once and is never rebuilt.
        return ObjectLists.unmodifiable(adapters);
    }

    public void serverTick() {
        for (DigitalSupplyInterfaceAdapter adapter : adapters()) {
            // Links are refreshed before each adapter's tick, and this interface serves both as
            // the target and as the transfer context.
            adapter.updateLinks(this);
            adapter.tick(this, this);
        }
    }

    /** Offers the stack to the adapters in turn; returns how much of it they took. */
    public int acceptItem(ItemStack stack, boolean simulate) {
        int taken = 0;
        for (DigitalSupplyInterfaceAdapter adapter : adapters()) {
            // Stops early once the whole stack is placed, so later adapters are not asked.
            if (taken >= stack.getCount()) {
                break;
            }
            // Each adapter sees only what is left: for 64 items, a first adapter taking 40 leaves
            // a copy of 24 for the next.
            taken += adapter.acceptItem(this, stack.copyWithCount(stack.getCount() - taken), simulate);
        }
        return taken;
    }

    /** Offers the fluid to the adapters in turn; returns how much of it they took. */
    public int acceptFluid(FluidStack stack, boolean simulate) {
        int taken = 0;
        for (DigitalSupplyInterfaceAdapter adapter : adapters()) {
            if (taken >= stack.getAmount()) {
                break;
            }
            // Same remainder rule as for items, counted in fluid amount.
            taken += adapter.acceptFluid(this, stack.copyWithAmount(stack.getAmount() - taken), simulate);
        }
        return taken;
    }

    /** Automation's way in: what it inserts is offered to the adapters ({@link #acceptItem}). */
    public IItemHandler getExternalItemHandler() {
        return InsertOnlyHandlers.items(this::acceptItem);
    }

    /** Automation's way in for fluids: what it fills is offered to the adapters ({@link #acceptFluid}). */
    public IFluidHandler getExternalFluidHandler() {
        return InsertOnlyHandlers.fluids(this::acceptFluid);
    }

    @Override
    public @Nullable IGridNode gridNode() {
        return getMainNode().getNode();
    }

    @Override
    public @Nullable MEStorage networkStorage() {
        IGrid grid = getMainNode().getGrid();
        // Null when the node has no grid or is offline, which makes every transfer below return 0.
        return grid == null || !getMainNode().isOnline() ? null : grid.getStorageService().getInventory();
    }

    @Override
    public DigitalSupplyTransferContext transferContext() {
        return this;
    }

    @Override
    public long simulateNetworkExtract(AEKey key, long amount) {
        MEStorage storage = networkStorage();
        // A non-positive amount or a missing network returns 0 without touching storage.
        return storage == null || amount <= 0L ? 0L : storage.extract(key, amount, Actionable.SIMULATE, IActionSource.ofMachine(this));
    }

    @Override
    public long commitNetworkExtract(AEKey key, long amount) {
        MEStorage storage = networkStorage();
        return storage == null || amount <= 0L ? 0L : storage.extract(key, amount, Actionable.MODULATE, IActionSource.ofMachine(this));
    }

    @Override
    public long commitNetworkInsert(AEKey key, long amount) {
        MEStorage storage = networkStorage();
        return storage == null || amount <= 0L ? 0L : storage.insert(key, amount, Actionable.MODULATE, IActionSource.ofMachine(this));
    }

    @Override
    public void setRemoved() {
        if (adapters != null) {
            // Only attached adapters are detached; if adapters() never ran, there is nothing to
            // detach.
            adapters.forEach(adapter -> adapter.detach(this));
        }
        super.setRemoved();
    }

    @Override
    public void loadTag(CompoundTag data, HolderLookup.Provider registries) {
        super.loadTag(data, registries);
        adapterStates = data.getCompound("adapters");
    }

    @Override
    public void saveAdditional(CompoundTag data, HolderLookup.Provider registries) {
        super.saveAdditional(data, registries);
        // When no adapter was attached since loading, the loaded states are written back unchanged
        // rather than dropped.
        if (adapters != null) {
            adapterStates = new CompoundTag();
            for (DigitalSupplyInterfaceAdapter adapter : adapters) {
                CompoundTag state = new CompoundTag();
                adapter.saveState(state);
                adapterStates.put(adapter.id().toString(), state);
            }
        }
        data.put("adapters", adapterStates);
    }
}
