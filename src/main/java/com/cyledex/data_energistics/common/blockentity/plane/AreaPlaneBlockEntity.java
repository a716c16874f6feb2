/*
 * A grid-connected area plane that runs a work step on the server every fifth tick. Each step
 * first checks its surrounding structure. If the grid node is active, it hands off to the
 * formation or the annihilation logic, chosen by the block variant's operation. Any runtime
 * exception in a step sets a faulted flag, which stops ticking and clears the block's ACTIVE
 * property until the configuration changes again. The configuration, the formation's pending
 * resource, the enchantments and the fault flag are saved through one PlaneSavedState codec;
 * dismantling carries the configuration, and for annihilation planes also the enchantments.
 */
package com.cyledex.data_energistics.common.blockentity.plane;

import appeng.api.networking.GridFlags;
import appeng.api.networking.IGridNodeListener;
import appeng.api.orientation.BlockOrientation;
import appeng.api.util.AECableType;
import appeng.blockentity.grid.AENetworkedBlockEntity;
import appeng.me.helpers.MachineSource;
import appeng.util.SettingsFrom;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.common.block.plane.AreaPlaneBlock;
import com.cyledex.data_energistics.common.data.DEBlockEntities;
import com.cyledex.data_energistics.common.data.DEDataComponents;
import com.cyledex.data_energistics.common.plane.annihilation.AreaPlaneAnnihilation;
import com.cyledex.data_energistics.common.plane.configuration.PlaneConfiguration;
import com.cyledex.data_energistics.common.plane.configuration.PlaneConfigurationData;
import com.cyledex.data_energistics.common.plane.formation.AreaPlaneFormation;
import com.cyledex.data_energistics.common.plane.model.AreaPlaneVariant;
import com.cyledex.data_energistics.common.plane.model.PlaneLayout;
import com.cyledex.data_energistics.common.plane.storage.PlaneSavedState;
import com.cyledex.data_energistics.common.plane.structure.AreaPlaneStructure;

import java.util.EnumSet;
import java.util.List;
import java.util.Optional;

import lombok.Getter;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * 区域平面方块实体，负责运行调度、结构校验和保存状态。
 */
public final class AreaPlaneBlockEntity extends AENetworkedBlockEntity {
    /**
     * Its slot count comes from the block variant, and it calls configurationChanged as its change
     * callback.
     */
    @Getter
    private final PlaneConfiguration configuration;
    private final AreaPlaneFormation formation = new AreaPlaneFormation(this);
    private final AreaPlaneAnnihilation annihilation = new AreaPlaneAnnihilation(this);
    private final MachineSource actionSource = new MachineSource(this);
    @Getter
    private ItemEnchantments enchantments = ItemEnchantments.EMPTY;
    /**
     * Counts server ticks since the last work step. It is not saved, and a configuration change
     * resets it.
     */
    private int workTicks;
    /**
     * Once set by a failed step, serverTick does nothing until configurationChanged clears it.
     */
    @Getter
    private boolean faulted;

    public AreaPlaneBlockEntity(BlockPos pos, BlockState blockState) {
        super(DEBlockEntities.AREA_PLANE.get(), pos, blockState);
        // The cast assumes this entity only ever sits on an AreaPlaneBlock.
        this.configuration = new PlaneConfiguration(
                ((AreaPlaneBlock) blockState.getBlock()).getVariant().getConfigurationSlots(),
                this::configurationChanged);
        getMainNode().setFlags(GridFlags.REQUIRE_CHANNEL).setIdlePowerUsage(1);
    }

    public PlaneLayout layout() {
        return ((AreaPlaneBlock) getBlockState().getBlock()).layout(getBlockState());
    }

    @Override
    public void setBlockState(BlockState state) {
        // Read the old facing first: once super runs, getBlockState returns the new state.
        var oldFacing = getBlockState().getValue(AreaPlaneBlock.FACING);
        super.setBlockState(state);
        // The only grid side is the back face, so a turn moves it and the grid must be told.
        if (oldFacing != state.getValue(AreaPlaneBlock.FACING)) {
            onGridConnectableSidesChanged();
        }
    }

    private void configurationChanged() {
        // Any change to the settings clears a fault and restarts the five-tick count, so the new
        // setup gets a fresh try.
        faulted = false;
        workTicks = 0;
        saveChanges();
        updateActiveState();
    }

    @Override
    public void onMainNodeStateChanged(IGridNodeListener.State reason) {
        updateActiveState();
    }

    @Override
    public void onReady() {
        super.onReady();
        updateActiveState();
    }

    private void updateActiveState() {
        // Returns on the client or with no level; only the server writes the ACTIVE property.
        if (!(getLevel() instanceof ServerLevel level)) {
            return;
        }
        BlockState state = getBlockState();
        var active = !faulted && getMainNode().isOnline();
        // Writes only on a real change, which avoids needless block updates to clients.
        if (state.getValue(AreaPlaneBlock.ACTIVE) != active) {
            level.setBlock(worldPosition, state.setValue(AreaPlaneBlock.ACTIVE, active), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    public EnumSet<Direction> getGridConnectableSides(BlockOrientation orientation) {
        Direction front = getBlockState().getValue(AreaPlaneBlock.FACING);
        return EnumSet.of(front.getOpposite());
    }

    public AECableType getCableConnectionType(Direction direction) {
        // Smart cable only on the face opposite FACING, which matches getGridConnectableSides.
        return direction == getBlockState().getValue(AreaPlaneBlock.FACING).getOpposite() ? AECableType.SMART : AECableType.NONE;
    }

    public void serverTick() {
        // The fault check comes before the increment, so a faulted plane stops counting. Calls 1
        // to 4 return; the fifth leaves workTicks at 5, which is copied into ticks and reset.
        if (faulted || ++workTicks < 5) {
            return;
        }
        var ticks = workTicks;
        workTicks = 0;
        var level = (ServerLevel) getLevel();
        try {
            var layout = layout();
            // The counter is already reset, so an unloaded or failed check waits another five
            // ticks.
            var integrity = AreaPlaneStructure.integrity(level, worldPosition, layout);
            if (integrity == AreaPlaneStructure.Integrity.BROKEN) {
                // A broken structure removes the plane itself and drops it as an item.
                level.destroyBlock(worldPosition, true);
                return;
            }
            if (integrity == AreaPlaneStructure.Integrity.UNLOADED) {
                return;
            }
            // Runs only when the main node has a grid; a node that is present but inactive still
            // skips the work.
            getMainNode().ifPresent((grid, node) -> {
                if (!node.isActive()) {
                    return;
                }
                if (layout.variant().getOperation() == AreaPlaneVariant.Operation.FORMATION) {
                    formation.tick(level, layout, configuration, grid, actionSource, node.getOwningPlayerProfileId());
                } else {
                    // Only annihilation gets the elapsed tick count, which is 5 here.
                    annihilation.tick(level, layout, configuration, grid, actionSource, node.getOwningPlayerProfileId(), ticks);
                }
            });
        } catch (RuntimeException exception) {
            faulted = true;
            // Saving the flag keeps the plane stopped after a reload, because loadTag restores
            // faulted.
            saveChanges();
            updateActiveState();
            Data_Energistics.LOGGER.error("Area plane stopped at {} in {}", worldPosition, level.dimension().location(), exception);
        }
    }

    @Override
    public void loadTag(CompoundTag data, HolderLookup.Provider registries) {
        super.loadTag(data, registries);
        // getOrThrow throws if the saved data does not parse, and loading then fails.
        var state = PlaneSavedState.CODEC.parse(registries.createSerializationContext(NbtOps.INSTANCE), data).getOrThrow();
        configuration.restore(state.configuration());
        // The Optional in the saved state becomes the formation's nullable pending resource.
        formation.setPendingResource(state.pendingResource().orElse(null));
        enchantments = state.enchantments();
        faulted = state.faulted();
    }

    @Override
    public void saveAdditional(CompoundTag data, HolderLookup.Provider registries) {
        super.saveAdditional(data, registries);
        var state = new PlaneSavedState(
                configuration.snapshot(),
                Optional.ofNullable(formation.getPendingResource()),
                enchantments,
                faulted);
        // The codec's output is cast to a compound and merged into the tag, next to what super
        // wrote.
        data.merge((CompoundTag) PlaneSavedState.CODEC.encodeStart(
                registries.createSerializationContext(NbtOps.INSTANCE), state).getOrThrow());
    }

    @Override
    public void addAdditionalDrops(Level level, BlockPos pos, List<ItemStack> drops) {
        super.addAdditionalDrops(level, pos, drops);
        // Empties the formation's pending resource into the block's drops when the block is
        // broken.
        formation.drainPendingResource(resource -> resource.what().addDrops(resource.amount(), drops, level, pos));
    }

    @Override
    public void exportSettings(SettingsFrom mode, DataComponentMap.Builder builder, @Nullable Player player) {
        super.exportSettings(mode, builder, player);
        builder.set(DEDataComponents.AREA_PLANE_CONFIGURATION.get(), configuration.snapshot());
        // Enchantments travel only on the dismantled item of an annihilation plane; every other
        // export carries the configuration alone.
        if (mode == SettingsFrom.DISMANTLE_ITEM && layout().variant().getOperation() == AreaPlaneVariant.Operation.ANNIHILATION) {
            builder.set(DataComponents.ENCHANTMENTS, enchantments);
        }
    }

    @Override
    public void importSettings(SettingsFrom mode, DataComponentMap components, @Nullable Player player) {
        super.importSettings(mode, components, player);
        PlaneConfigurationData restored = components.get(DEDataComponents.AREA_PLANE_CONFIGURATION.get());
        // The local annihilation is true under the same rule as in exportSettings: dismantle mode
        // on an annihilation variant.
        var annihilation = mode == SettingsFrom.DISMANTLE_ITEM
                && layout().variant().getOperation() == AreaPlaneVariant.Operation.ANNIHILATION;
        if (annihilation) {
            enchantments = components.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
        }
        if (restored != null) {
            configuration.restore(restored);
        }
        // Runs after the restore when anything was imported, so a fault is cleared and the new
        // state is saved.
        if (annihilation || restored != null) {
            configurationChanged();
        }
    }
}
