/*
 * Keeps each enabled maintenance entry's resource stocked between its lower and upper bounds by
 * starting AE crafting. Every tick, tick checks pending plan calculations, dropping stale ones and
 * passing finished ones to finish for submission. On check ticks it also works out a status for
 * each entry and may start a new asynchronous calculation. Refill state, pending plans, statuses
 * and retry deadlines live in maps keyed by entry id and persist across ticks. snapshot writes the
 * statuses into the saved state, and close cancels every calculation and clears the maps.
 */
package com.cyledex.data_energistics.common.terminal.player.maintenance;

import appeng.api.networking.IGrid;
import appeng.api.networking.crafting.CalculationStrategy;
import appeng.api.networking.crafting.CraftingJobStatus;
import appeng.api.networking.crafting.CraftingSubmitErrorCode;
import appeng.api.networking.crafting.ICraftingCPU;
import appeng.api.networking.crafting.ICraftingPlan;
import appeng.api.networking.crafting.ICraftingService;
import appeng.api.networking.crafting.ICraftingSubmitResult;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.common.terminal.player.connection.TerminalConnection;
import com.google.common.collect.ImmutableSet;

import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

@NullMarked
public final class TerminalMaintenanceTicker {

    /**
     * Entries are evaluated only on ticks where player.tickCount is a multiple of this, for
     * example ticks 0, 10 and 20.
     */
    private static final int CHECK_INTERVAL = 10;
    /**
     * Ticks to wait after a failure before an entry may plan again; a failure at tick 100 stores
     * 140 in retryAt.
     */
    private static final int RETRY_DELAY = 40;

    /**
     * Holds at most one asynchronous plan per entry id; put replaces an earlier plan for the same
     * id.
     */
    private final Object2ObjectOpenHashMap<UUID, Pending> calculations = new Object2ObjectOpenHashMap<>();
    /**
     * Entries that are mid-refill, with the resource, grid and frequency they started under, so
     * that a change to any of these resets the cycle.
     */
    private final Object2ObjectOpenHashMap<UUID, @Nullable Refill> refills = new Object2ObjectOpenHashMap<>();
    /**
     * Last status computed for each entry id; snapshot reads it.
     */
    private final Object2ObjectOpenHashMap<UUID, Status> statuses = new Object2ObjectOpenHashMap<>();
    /**
     * Earliest tick at which an entry may start a calculation; an absent id reads as 0 through
     * getInt, so it never blocks.
     */
    private final Object2IntOpenHashMap<UUID> retryAt = new Object2IntOpenHashMap<>();

    /**
     * Pending plans are checked on every call, but new plans are started only on check ticks.
     */
    public void tick(
        ServerPlayer player,
        TerminalMaintenanceState state,
        @Nullable TerminalConnection connection
    ) {
        ObjectList<TerminalMaintenanceEntry> entries = state.entries();
        // Clears refill memory for entries that were removed, disabled, cleared, given a zero
        // upper bound or an inverted range, so that later they must fall to the lower bound again.
        this.refills.keySet().removeIf(id -> {
            TerminalMaintenanceEntry entry = find(entries, id);
            return entry == null
                || !entry.enabled()
                || entry.resource() == null
                || entry.upper() == 0
                || entry.lower() > entry.upper();
        });

        // Refill and retry maps are kept here; a refill resumes only if it comes back on the same
        // grid and frequency.
        if (connection == null || !player.isAlive()) {
            for (Pending pending : this.calculations.values()) {
                pending.calculation.cancel(true);
            }
            this.calculations.clear();

            // Without a usable connection, pending plans are dropped and active entries report as lacking.
            for (TerminalMaintenanceEntry entry : entries) {
                this.statuses.put(
                    entry.id(),
                    entry.enabled() && entry.resource() != null ? Status.LACKING : Status.FREE
                );
            }
            return;
        }

        ObjectList<Pending> completed = new ObjectArrayList<>();
        var pendingIterator = this.calculations.values().iterator();
        while (pendingIterator.hasNext()) {
            Pending pending = pendingIterator.next();
            // Record equality means any edit to the entry, or a new grid or frequency, makes the
            // plan stale; its status becomes FREE until the next check.
            TerminalMaintenanceEntry current = find(entries, pending.entry.id());
            if (current == null
                || !current.equals(pending.entry)
                || connection.grid() != pending.grid
                || connection.frequency() != pending.frequency
                || !player.isAlive()) {
                pending.calculation.cancel(true);
                pendingIterator.remove();
                this.statuses.put(pending.entry.id(), Status.FREE);
            } else if (pending.calculation.isDone()) {
                pendingIterator.remove();
                completed.add(pending);
            }
        }
        for (Pending pending : completed) {
            finish(player, state, connection, pending);
        }

        // Only pending plans are handled on the other ticks.
        if (player.tickCount % CHECK_INTERVAL != 0) {
            return;
        }

        ICraftingService crafting = connection.grid().getCraftingService();
        ImmutableSet<ICraftingCPU> cpus = crafting.getCpus();
        for (TerminalMaintenanceEntry entry : entries) {
            UUID id = entry.id();
            AEKey key = entry.resource();
            if (!entry.enabled() || key == null) {
                this.statuses.put(id, Status.FREE);
                continue;
            }
            // A zero upper bound means nothing is to be kept in stock.
            if (entry.upper() == 0) {
                this.statuses.put(id, Status.IDLE);
                continue;
            }
            // An inverted range can never be met, so it reports LACKING without planning.
            if (entry.lower() > entry.upper()) {
                this.statuses.put(id, Status.LACKING);
                continue;
            }

            long stored = connection.storage().getAvailableStacks().get(key);
            // Runs before the calculation check so that reaching the upper bound clears the refill
            // memory even while a plan is still pending.
            boolean refilling = refilling(entry, connection, key, stored);
            // Wait while a plan for the same resource is still being calculated.
            if (calculating(key)) {
                this.statuses.put(id, Status.IDLE);
                continue;
            }

            // Takes the larger of the requested amount and the CPU job total, not their sum;
            // effective then adds stock, saturating at Long.MAX_VALUE.
            long inProgress = Math.max(crafting.getRequestedAmount(key), craftingAmount(cpus, key));
            long effective = add(stored, inProgress);
            if (inProgress > 0) {
                // A craft for this resource is already requested or running.
                this.statuses.put(id, Status.SYNTHESIZING);
            } else if (!refilling) {
                this.statuses.put(id, Status.IDLE);
            } else if (!crafting.isCraftable(key)) {
                this.statuses.put(id, Status.LACKING);
                this.retryAt.put(id, player.tickCount + RETRY_DELAY);
            } else if (this.retryAt.getInt(id) <= player.tickCount) {
                // With batch 64, upper 1000 and effective 980 the amount is 20; at an effective
                // 1000 or more it is not positive and no plan starts.
                long amount = Math.min(entry.batch(), entry.upper() - effective);
                if (amount <= 0) {
                    this.statuses.put(id, Status.IDLE);
                    continue;
                }
                try {
                    // 大批量规划会走 AE 的异步路径，不阻塞玩家主线程。
                    Future<ICraftingPlan> calculation = crafting.beginCraftingCalculation(
                        player.level(),
                        () -> IActionSource.ofMachine(connection.host()),
                        key,
                        amount,
                        CalculationStrategy.REPORT_MISSING_ITEMS
                    );
                    // The entry snapshot, grid, frequency and amount let finish detect later
                    // changes; the status stays IDLE while calculating.
                    this.calculations.put(id, new Pending(entry, connection.grid(), connection.frequency(), amount, calculation));
                    this.statuses.put(id, Status.IDLE);
                } catch (RuntimeException exception) {
                    Data_Energistics.LOGGER.error(
                        "Cannot plan terminal stock maintenance for player {}, resource {}",
                        player.getUUID(),
                        key,
                        exception
                    );
                    this.statuses.put(id, Status.LACKING);
                    this.retryAt.put(id, player.tickCount + RETRY_DELAY);
                }
            }
        }
    }

    /**
     * Pairs each saved compound with the entry at the same index, which relies on state.save
     * writing entries in the order of state.entries(); ids not yet evaluated report IDLE.
     */
    public CompoundTag snapshot(TerminalMaintenanceState state, HolderLookup.Provider registries) {
        CompoundTag tag = state.save(registries);
        ListTag entries = tag.getList("entries", Tag.TAG_COMPOUND);
        ObjectList<TerminalMaintenanceEntry> source = state.entries();
        for (int index = 0; index < entries.size(); index++) {
            TerminalMaintenanceEntry entry = source.get(index);
            Status status = entry.enabled() && entry.resource() != null
                ? this.statuses.getOrDefault(entry.id(), Status.IDLE)
                : Status.FREE;
            entries.getCompound(index).putString("status", status.id);
        }
        return tag;
    }

    /**
     * Cancels every pending calculation and empties all four maps.
     */
    public void close() {
        for (Pending pending : this.calculations.values()) {
            pending.calculation.cancel(true);
        }
        this.calculations.clear();
        this.refills.clear();
        this.statuses.clear();
        this.retryAt.clear();
    }

    /**
     * Checks a finished plan again against the current entry, stock and crafting before submitting
     * it, since these can change while it is calculated.
     */
    private void finish(
        ServerPlayer player,
        TerminalMaintenanceState state,
        TerminalConnection connection,
        Pending pending
    ) {
        TerminalMaintenanceEntry current = find(state.entries(), pending.entry.id());
        if (current == null
            || !current.equals(pending.entry)
            || connection.grid() != pending.grid
            || connection.frequency() != pending.frequency
            || !player.isAlive()) {
            return;
        }

        ICraftingService crafting = connection.grid().getCraftingService();
        AEKey key = current.resource();
        if (key == null) {
            return;
        }
        long stored = connection.storage().getAvailableStacks().get(key);
        long inProgress = Math.max(crafting.getRequestedAmount(key), craftingAmount(crafting.getCpus(), key));
        // With upper 1000, stored 900 and nothing in progress, capacity is 100: a 64-item plan
        // fits and a 150-item plan is dropped; Math.max clamps overfull stock to 0.
        long capacity = Math.max(0, current.upper() - add(stored, inProgress));
        if (!refilling(current, connection, key, stored) || pending.amount > capacity) {
            // 网络、资源或容量已变化时凭据自动失效；下一轮按当前状态重新规划。
            this.statuses.put(current.id(), Status.IDLE);
            return;
        }
        if (inProgress > 0) {
            // A craft is already underway; submitting this plan would request the resource twice.
            this.statuses.put(current.id(), Status.SYNTHESIZING);
            return;
        }

        try {
            ICraftingPlan plan = pending.calculation.get();
            // Only a real plan with no missing items is submitted.
            if (!plan.simulation() && plan.missingItems().isEmpty()) {
                ICraftingSubmitResult result = crafting.submitJob(
                    plan,
                    null,
                    null,
                    true,
                    IActionSource.ofMachine(connection.host())
                );
                // Maps the submit result to a status: a null error code means the job was
                // accepted, CPU problems give NO_CPU, and missing pieces give LACKING.
                Status status = switch (result.errorCode()) {
                    case null -> Status.SYNTHESIZING;
                    case NO_CPU_FOUND, NO_SUITABLE_CPU_FOUND, CPU_BUSY, CPU_OFFLINE, CPU_TOO_SMALL ->
                        Status.NO_CPU;
                    case INCOMPLETE_PLAN, MISSING_INGREDIENT -> Status.LACKING;
                };
                this.statuses.put(current.id(), status);
                // Success clears the retry deadline; any error delays the next attempt by
                // RETRY_DELAY.
                if (result.errorCode() == null) {
                    this.retryAt.removeInt(current.id());
                } else {
                    this.retryAt.put(current.id(), player.tickCount + RETRY_DELAY);
                }
            } else {
                this.statuses.put(current.id(), Status.LACKING);
                this.retryAt.put(current.id(), player.tickCount + RETRY_DELAY);
            }
        } catch (InterruptedException exception) {
            // Sets the thread's interrupt flag again, because catching InterruptedException clears
            // it.
            Thread.currentThread().interrupt();
            Data_Energistics.LOGGER.warn(
                "Terminal stock maintenance planning interrupted for player {}, resource {}",
                player.getUUID(),
                key,
                exception
            );
            this.statuses.put(current.id(), Status.LACKING);
            this.retryAt.put(current.id(), player.tickCount + RETRY_DELAY);
        } catch (ExecutionException exception) {
            Data_Energistics.LOGGER.error(
                "Terminal stock maintenance failed for player {}, resource {}",
                player.getUUID(),
                key,
                exception
            );
            this.statuses.put(current.id(), Status.LACKING);
            this.retryAt.put(current.id(), player.tickCount + RETRY_DELAY);
        } catch (RuntimeException exception) {
            Data_Energistics.LOGGER.error(
                "Terminal stock maintenance failed for player {}, resource {}",
                player.getUUID(),
                key,
                exception
            );
            this.statuses.put(current.id(), Status.LACKING);
            this.retryAt.put(current.id(), player.tickCount + RETRY_DELAY);
        }
    }

    /**
     * Hysteresis: true from the moment stock falls to the lower bound until it reaches the upper
     * bound, as long as resource, grid and frequency stay the same. With lower 100 and upper 500,
     * stock 100 starts a refill, 300 keeps it going, 500 ends it, and a later 300 returns false
     * until stock drops to 100 again.
     */
    private boolean refilling(
        TerminalMaintenanceEntry entry,
        TerminalConnection connection,
        AEKey key,
        long stored
    ) {
        UUID id = entry.id();
        if (stored >= entry.upper()) {
            // 达到上限即磁滞复位；即使对应计划仍在后台计算，完成后也不能启动新一轮。
            this.refills.remove(id);
            return false;
        }
        Refill refill = this.refills.get(id);
        if (refill != null
            && key.equals(refill.resource)
            && connection.grid() == refill.grid
            && connection.frequency() == refill.frequency) {
            // 已经越过下限后临时缺材料不取消当前回补；补完到达上限才复位。
            return true;
        }
        this.refills.remove(id);
        if (stored > entry.lower()) {
            return false;
        }
        this.refills.put(id, new Refill(key, connection.grid(), connection.frequency()));
        return true;
    }

    /**
     * Matches by resource across all pending plans, so two entries for the same resource never
     * calculate at once.
     */
    private boolean calculating(AEKey key) {
        for (Pending pending : this.calculations.values()) {
            if (key.equals(pending.entry.resource())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sums the current job amount of each CPU crafting this key; CPUs without a job report a null
     * status and are skipped.
     */
    private static long craftingAmount(Iterable<? extends ICraftingCPU> cpus, AEKey key) {
        long amount = 0;
        for (ICraftingCPU cpu : cpus) {
            CraftingJobStatus status = cpu.getJobStatus();
            if (status != null && key.equals(status.crafting().what())) {
                amount = add(amount, status.crafting().amount());
            }
        }
        return amount;
    }

    /**
     * Saturating sum for the non-negative amounts passed here: Long.MAX_VALUE minus 5 plus 10
     * gives Long.MAX_VALUE instead of wrapping negative.
     */
    private static long add(long first, long second) {
        return second > Long.MAX_VALUE - first ? Long.MAX_VALUE : first + second;
    }

    /**
     * Linear search by id; returns null when no entry has it.
     */
    private static @Nullable TerminalMaintenanceEntry find(
        ObjectList<TerminalMaintenanceEntry> entries,
        UUID id
    ) {
        for (TerminalMaintenanceEntry entry : entries) {
            if (entry.id().equals(id)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Captures the entry and connection at planning time along with the requested amount, so a
     * stale plan can be spotted when it finishes.
     */
    private record Pending(
        TerminalMaintenanceEntry entry,
        IGrid grid,
        long frequency,
        long amount,
        Future<ICraftingPlan> calculation
    ) {}

    /**
     * The resource, grid and frequency a refill began under.
     */
    private record Refill(AEKey resource, IGrid grid, long frequency) {}

    /**
     * The id string is what snapshot writes under the "status" key.
     */
    private enum Status {
        FREE("free"),
        IDLE("idle"),
        LACKING("lacking"),
        NO_CPU("no_cpu"),
        SYNTHESIZING("synthesizing"),
        EXPORTING("exporting");

        private final String id;

        Status(String id) {
            this.id = id;
        }
    }
}
