/*
 * Places configured resources from the ME grid into the world in front of an area plane, either
 * through AE placement strategies or as dropped item entities. Each tick first tries to return any
 * stranded pending resource and stops if it can't. For each configured slot it checks the target
 * cell, simulates, does a powered extraction, records the extracted stack as pending and saves,
 * then commits the placement. A failed or partial step refunds. Placement strategies are cached
 * per slot and rebuilt when facing or owner changes; drainPendingResource hands any leftover to
 * the caller.
 */
package com.cyledex.data_energistics.common.plane.formation;

import appeng.api.behaviors.PlacementStrategy;
import appeng.api.config.Actionable;
import appeng.api.networking.IGrid;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.storage.StorageHelper;
import appeng.core.AEConfig;
import appeng.parts.automation.StackWorldBehaviors;

import com.cyledex.data_energistics.common.blockentity.plane.AreaPlaneBlockEntity;
import com.cyledex.data_energistics.common.plane.configuration.PlaneConfiguration;
import com.cyledex.data_energistics.common.plane.configuration.PlanePlacementMode;
import com.cyledex.data_energistics.common.plane.model.PlaneLayout;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

public final class AreaPlaneFormation {

    /**
     * Cached placement strategies keyed by configuration slot; each is created for one target
     * position, facing and owner, so the cache is cleared when facing or owner changes.
     */
    private final Int2ObjectMap<PlacementStrategy> placements = new Int2ObjectOpenHashMap<>();
    private final AreaPlaneBlockEntity host;
    /**
     * Stack already extracted from the grid but not yet placed; non-null means the grid is owed
     * it, and it is persisted through host.saveChanges.
     */
    @Getter @Setter private @Nullable GenericStack pendingResource;
    private @Nullable Direction facing;
    private @Nullable UUID owner;

    public AreaPlaneFormation(AreaPlaneBlockEntity host) {
        this.host = host;
    }

    public void tick(ServerLevel level, PlaneLayout layout, PlaneConfiguration configuration,
            IGrid grid, IActionSource source, @Nullable UUID owner) {
        // Nothing new is extracted while an earlier stack is still owed, so at most one pending
        // stack exists at a time.
        if (!refund(grid, source)) {
            return;
        }
        if (this.facing != layout.facing() || !java.util.Objects.equals(this.owner, owner)) {
            this.placements.clear();
            this.facing = layout.facing();
            this.owner = owner;
        }
        // -1 means not yet counted; the entity scan runs lazily, at most once per tick, and only
        // when an item-mode slot is reached.
        int entityBudget = -1;
        for (var entry : configuration.filters().int2ObjectEntrySet()) {
            int slot = entry.getIntKey();
            AEKey key = entry.getValue();
            var target = layout.targetPosition(this.host.getBlockPos(), slot);
            // Skips targets above or below build height, outside the world border, or in chunks
            // not loaded; the >> 4 shifts turn block coordinates into chunk coordinates.
            if (level.isOutsideBuildHeight(target) || !level.getWorldBorder().isWithinBounds(target)
                    || !level.getChunkSource().hasChunk(target.getX() >> 4, target.getZ() >> 4)) {
                continue;
            }
            boolean itemPlacement = configuration.mode(slot) == PlanePlacementMode.ITEM;
            long amount = 1;
            if (itemPlacement) {
                if (entityBudget < 0) {
                    // Budget is the configured limit minus entities near the host, clamped at 0.
                    // For width 5 the box is inflated by 8 + 2 = 10 blocks; with a limit of 20 and
                    // 25 nearby entities the budget is 0 and item slots are skipped.
                    entityBudget = Math.max(0,
                            AEConfig.instance().getFormationPlaneEntityLimit() - level.getEntitiesOfClass(Entity.class,
                                    new AABB(this.host.getBlockPos()).inflate(8 + layout.variant().getWidth() / 2)).size());
                }
                if (entityBudget == 0 || !level.getBlockState(target).canBeReplaced()) {
                    continue;
                }
            } else {
                // In block mode, item keys whose item is not a BlockItem are skipped.
                if (key instanceof AEItemKey item && !(item.getItem() instanceof BlockItem)) {
                    continue;
                }
                var strategy = this.placements.computeIfAbsent(slot, ignored -> StackWorldBehaviors.createPlacementStrategies(
                        level, target, layout.facing().getOpposite(), this.host, owner));
                strategy.clearBlocked();
                // The simulation with one unit's amount decides how much is then extracted; 0
                // means the strategy cannot place here right now.
                amount = strategy.placeInWorld(key, key.getAmountPerUnit(), Actionable.SIMULATE, false);
                if (amount == 0) {
                    continue;
                }
            }
            // Powered extraction may return less than requested when stock or energy runs short.
            long extracted = StorageHelper.poweredExtraction(grid.getEnergyService(), grid.getStorageService().getInventory(),
                    key, amount, source);
            if (extracted == 0) {
                continue;
            }
            // Held until placed so it can be refunded or dropped if placement fails
            this.pendingResource = new GenericStack(key, extracted);
            this.host.saveChanges();
            // A partial extraction is never placed; it goes straight back, and the tick ends if
            // the grid will not take it all.
            if (extracted < amount) {
                if (!refund(grid, source)) {
                    return;
                }
                continue;
            }
            boolean committed;
            if (itemPlacement) {
                var outward = layout.facing();
                // Spawns a quarter block back from the cell centre against the facing, 0.375 up,
                // and gives it 0.1 velocity outward along the facing.
                var item = new ItemEntity(level, target.getX() + 0.5 - outward.getStepX() * 0.25,
                        target.getY() + 0.375 - outward.getStepY() * 0.25,
                        target.getZ() + 0.5 - outward.getStepZ() * 0.25, ((AEItemKey) key).toStack());
                item.setDeltaMovement(outward.getStepX() * 0.1, outward.getStepY() * 0.1, outward.getStepZ() * 0.1);
                committed = level.addFreshEntity(item);
                if (committed) {
                    entityBudget--;
                }
            } else {
                // Anything less than the full amount counts as not committed and leads to a
                // refund.
                committed = this.placements.get(slot).placeInWorld(key, amount, Actionable.MODULATE, false) == amount;
            }
            if (committed) {
                this.pendingResource = null;
                this.host.saveChanges();
            } else if (!refund(grid, source)) {
                return;
            }
        }
    }

    /**
     * Inserts the pending stack into the grid inventory, shrinking it by what was accepted;
     * returns true only when nothing remains owed. Zero insertion leaves the stack unchanged and
     * does not save.
     */
    private boolean refund(IGrid grid, IActionSource source) {
        if (this.pendingResource == null) {
            return true;
        }
        long inserted = grid.getStorageService().getInventory().insert(this.pendingResource.what(),
                this.pendingResource.amount(), Actionable.MODULATE, source);
        if (inserted > 0) {
            long remaining = this.pendingResource.amount() - inserted;
            this.pendingResource = remaining > 0 ? new GenericStack(this.pendingResource.what(), remaining) : null;
            this.host.saveChanges();
        }
        return this.pendingResource == null;
    }

    /**
     * Gives the pending stack, if any, to drop and then clears it; no saveChanges is called here.
     */
    public void drainPendingResource(java.util.function.Consumer<GenericStack> drop) {
        if (this.pendingResource != null) {
            drop.accept(this.pendingResource);
        }
        this.pendingResource = null;
    }
}
