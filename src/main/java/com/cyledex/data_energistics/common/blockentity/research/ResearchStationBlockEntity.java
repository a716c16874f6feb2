/*
 * The controller half of a two-block research station. Its stationId is a key into
 * ResearchSavedData, where the research state is kept on the server. On each server tick it links
 * the partner part once and runs ResearchExecution. It then compares the saved target and its own
 * working flag with what clients were last sent, and resyncs when either differs. A one-slot
 * inventory reads and writes the saved target on the server, and a local display copy on the
 * client. A runtime exception latches a faulted flag that stops all ticking.
 */
package com.cyledex.data_energistics.common.blockentity.research;

import appeng.api.inventories.BaseInternalInventory;
import appeng.api.inventories.InternalInventory;
import appeng.api.networking.GridFlags;
import appeng.api.networking.IGridNodeListener;
import appeng.api.orientation.BlockOrientation;
import appeng.api.util.AECableType;
import appeng.blockentity.grid.AENetworkedBlockEntity;
import appeng.util.SettingsFrom;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.common.block.research.ResearchStationBlock;
import com.cyledex.data_energistics.common.data.DEBlockEntities;
import com.cyledex.data_energistics.common.data.DEBlocks;
import com.cyledex.data_energistics.common.data.DEDataComponents;
import com.cyledex.data_energistics.common.research.persistence.ResearchSavedData;
import com.cyledex.data_energistics.common.research.progression.ResearchExecution;
import com.cyledex.data_energistics.common.research.progression.ResearchStationState;

import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

import org.jspecify.annotations.Nullable;

/**
 * 控制端研究工作站，维护唯一 ID、目标显示槽和网络状态。
 */
public final class ResearchStationBlockEntity extends AENetworkedBlockEntity {
    /**
     * Random for a new station. loadTag or a dismantle import replaces it, so a moved station
     * finds its old research state again.
     */
    private UUID stationId = UUID.randomUUID();
    /**
     * The copy of the target that clients see; it is set from the server state or from the stream.
     */
    private ItemStack displayedTarget = ItemStack.EMPTY;
    private final InternalInventory inventory = new TargetInventory();
    private boolean working;
    /**
     * Not written by saveAdditional, so a fault is kept only in memory and sent to clients.
     */
    private boolean faulted;
    /**
     * True once the partner's owner has been set, after which the partner is no longer checked.
     */
    private boolean partnerEntityChecked;

    public ResearchStationBlockEntity(BlockPos pos, BlockState state) {
        super(DEBlockEntities.RESEARCH_STATION.get(), pos, state);
        getMainNode().setFlags(GridFlags.REQUIRE_CHANNEL).setIdlePowerUsage(1);
    }

    public UUID stationId() {
        return stationId;
    }

    public ServerLevel serverLevel() {
        // The cast assumes the server side; methods that call state() are only valid there.
        return (ServerLevel) level;
    }

    public ResearchStationState state() {
        return ResearchSavedData.get(serverLevel().getServer()).station(stationId);
    }

    public InternalInventory targetInventory() {
        return inventory;
    }

    public boolean working() {
        return working;
    }

    public boolean faulted() {
        return faulted;
    }

    @Override
    public EnumSet<Direction> getGridConnectableSides(BlockOrientation orientation) {
        var facing = getBlockState().getValue(ResearchStationBlock.FACING);
        // Grid faces are the bottom and the two sides at right angles to the facing, which matches
        // the part block.
        return EnumSet.of(Direction.DOWN, facing.getClockWise(), facing.getCounterClockWise());
    }

    public AECableType getCableConnectionType(Direction side) {
        return AECableType.SMART;
    }

    @Override
    public void onMainNodeStateChanged(IGridNodeListener.State reason) {
        if (!getMainNode().isOnline()) {
            // Going offline clears working at once, without waiting for the next tick to notice.
            working = false;
        }
        markForUpdate();
    }

    public void serverTick() {
        if (faulted) {
            return;
        }
        try {
            ensurePartnerBlockEntity();
            ResearchExecution.tick(this);
            var state = state();
            var targetChanged = !ItemStack.matches(displayedTarget, state.target);
            if (targetChanged) {
                displayedTarget = state.target.copy();
            }
            // Working means online, that the research state's lastTick equals this server tick (so
            // execution ran now), and that at least one project is powered.
            var current = getMainNode().isOnline()
                    && state.lastTick == serverLevel().getServer().getTickCount()
                    && state.projects.values().stream().anyMatch(project -> project.powered);
            // The client is updated only when working or the shown target changed, not on every
            // tick.
            if (working != current || targetChanged) {
                working = current;
                markForClientUpdate();
            }
        } catch (RuntimeException exception) {
            faulted = true;
            working = false;
            markForUpdate();
            Data_Energistics.LOGGER.error("Research station {} stopped at {} in {}", stationId, worldPosition, serverLevel().dimension().location(), exception);
        }
    }

    private void ensurePartnerBlockEntity() {
        if (partnerEntityChecked) {
            return;
        }
        // A null node means the grid node is not ready yet; the check is tried again next tick.
        var node = getMainNode().getNode();
        if (node == null) {
            return;
        }
        var partnerPos = ResearchStationBlock.partner(worldPosition, getBlockState());
        // getChunkNow does not load chunks. Shifting by 4 gives chunk coordinates, so x = -1 maps
        // to chunk -1 and x = 17 to chunk 1.
        var chunk = serverLevel().getChunkSource().getChunkNow(partnerPos.getX() >> 4, partnerPos.getZ() >> 4);
        // If the chunk is not loaded or the part block is missing, it returns without marking the
        // check done.
        if (chunk == null || !chunk.getBlockState(partnerPos).is(DEBlocks.RESEARCH_STATION_PART.get())) {
            return;
        }
        // IMMEDIATE creates the block entity if it does not exist yet; a wrong type throws, and
        // serverTick then faults.
        var entity = chunk.getBlockEntity(partnerPos, LevelChunk.EntityCreationType.IMMEDIATE);
        if (!(entity instanceof ResearchStationPartBlockEntity part)) {
            throw new IllegalStateException("Research station part has no network block entity at " + partnerPos);
        }
        // Gives the part the controller's owning player, so both grid nodes share one owner.
        part.getMainNode().setOwningPlayerId(node.getOwningPlayerId());
        part.saveChanges();
        partnerEntityChecked = true;
    }

    @Override
    public void loadTag(CompoundTag data, HolderLookup.Provider registries) {
        super.loadTag(data, registries);
        // Replaces the id only if the tag has one; otherwise the random id is kept.
        if (data.hasUUID("research_station_id")) {
            stationId = data.getUUID("research_station_id");
        }
    }

    @Override
    public void saveAdditional(CompoundTag data, HolderLookup.Provider registries) {
        super.saveAdditional(data, registries);
        data.putUUID("research_station_id", stationId);
    }

    @Override
    public void exportSettings(SettingsFrom mode, DataComponentMap.Builder builder, @Nullable Player player) {
        super.exportSettings(mode, builder, player);
        if (mode == SettingsFrom.DISMANTLE_ITEM) {
            builder.set(DEDataComponents.RESEARCH_STATION_ID.get(), stationId);
        }
    }

    @Override
    public void importSettings(SettingsFrom mode, DataComponentMap components, @Nullable Player player) {
        super.importSettings(mode, components, player);
        if (mode == SettingsFrom.DISMANTLE_ITEM) {
            UUID restored = components.get(DEDataComponents.RESEARCH_STATION_ID.get());
            if (restored != null) {
                stationId = restored;
            }
        }
    }

    @Override
    protected void writeToStream(RegistryFriendlyByteBuf data) {
        // Field order must match readFromStream: id, working, faulted, target. The target is read
        // from state(), so this runs on the server only.
        super.writeToStream(data);
        data.writeUUID(stationId);
        data.writeBoolean(working);
        data.writeBoolean(faulted);
        ItemStack.OPTIONAL_STREAM_CODEC.encode(data, state().target);
    }

    @Override
    protected boolean readFromStream(RegistryFriendlyByteBuf data) {
        var changed = super.readFromStream(data);
        stationId = data.readUUID();
        var work = data.readBoolean();
        var fault = data.readBoolean();
        var target = ItemStack.OPTIONAL_STREAM_CODEC.decode(data);
        // Reports a change only when a synced field really differs, so the client redraws only
        // then.
        changed |= working != work || faulted != fault || !ItemStack.matches(displayedTarget, target);
        working = work;
        faulted = fault;
        displayedTarget = target;
        return changed;
    }

    private final class TargetInventory extends BaseInternalInventory {
        @Override
        public int size() {
            return 1;
        }

        @Override
        public int getSlotLimit(int slot) {
            return 1;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            // The client has no saved data, so it shows displayedTarget, while the server reads
            // the saved target directly.
            return level != null && level.isClientSide() ? displayedTarget : state().target;
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // The server rejects insertion while the research state is locked; the client accepts
            // anything, because the server decides.
            return (level != null && level.isClientSide()) || !state().locked();
        }

        @Override
        public void setItemDirect(int slot, ItemStack stack) {
            if (level != null && level.isClientSide()) {
                // On the client, only the display copy changes.
                displayedTarget = stack;
                return;
            }
            var state = state();
            if (state.locked()) {
                throw new IllegalStateException("Cannot replace locked research target");
            }
            if (stack.getCount() > 1) {
                // A stack larger than one throws even though getSlotLimit is 1.
                throw new IllegalArgumentException("Research slot accepts one item");
            }
            state.target = stack;
            // The revision goes up on every server-side target change. Both the saved data and
            // this block entity are marked dirty.
            state.revision++;
            ResearchSavedData.get(serverLevel().getServer()).setDirty();
            ResearchStationBlockEntity.this.saveChanges();
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            // A locked target cannot be taken out on the server; simulated extraction also returns
            // empty then.
            if (level != null && !level.isClientSide() && state().locked()) {
                return ItemStack.EMPTY;
            }
            return super.extractItem(slot, amount, simulate);
        }
    }
}
