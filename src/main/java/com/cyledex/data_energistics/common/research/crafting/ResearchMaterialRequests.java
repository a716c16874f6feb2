/*
 * Turns a research node's material inputs into AE2 crafting requests for a player. request()
 * totals the inputs, skips whatever storage and busy crafting CPUs already cover, starts
 * asynchronous crafting calculations for craftable shortfalls, and sends the rest to the client as
 * favorites. Calculations wait in a map keyed by grid and resource, which merges repeated requests
 * for the same pair. tick() must be polled: it drops requests whose player left or whose station
 * lost its grid, then for finished calculations re-checks the shortfall and either submits the
 * job, restarts the calculation or favorites the missing materials.
 */
package com.cyledex.data_energistics.common.research.crafting;

import appeng.api.config.Actionable;
import appeng.api.networking.IGrid;
import appeng.api.networking.crafting.CalculationStrategy;
import appeng.api.networking.crafting.ICraftingPlan;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.api.research.ResearchNode;
import com.cyledex.data_energistics.common.blockentity.research.ResearchStationBlockEntity;
import com.cyledex.data_energistics.common.network.packets.research.ResearchMaterialFavoritesPayload;

import it.unimi.dsi.fastutil.objects.Object2LongLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;
import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;

import java.util.Locale;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jspecify.annotations.Nullable;

/**
 * Starts and de-duplicates AE2 crafting calculations for research materials, keyed by grid and resource.
 *
 * <p>The planning step returns a {@link Future}; it is only read once it is done.  Completed
 * calculations are handled on a later server tick against the current storage state.</p>
 */
public final class ResearchMaterialRequests {
    /**
     * At most one entry per grid and resource; a later request for the same pair reuses this entry
     * instead of starting a second calculation.
     */
    private final Object2ObjectOpenHashMap<RequestKey, Pending> pending = new Object2ObjectOpenHashMap<>();

    public boolean hasPendingCalculations() {
        return !this.pending.isEmpty();
    }

    /**
     * Cancels with interruption allowed and forgets every entry, so no plan from before this call
     * is submitted by tick().
     */
    public void cancelCalculations() {
        for (var request : this.pending.values()) {
            request.calculation().cancel(true);
        }
        this.pending.clear();
    }

    /**
     * Returns a summary counting started calculations, resources already covered or pending, and
     * resources sent as favorites; individual calculation failures are also messaged to the player
     * directly.
     */
    public Component request(
            ResearchStationBlockEntity host,
            ServerPlayer player,
            ResearchNode node,
            IGrid grid) {
        // The linked map keeps input order and sums duplicate keys, e.g. inputs of 32 and 48 of
        // one item give 80; addExact throws ArithmeticException on long overflow instead of
        // wrapping.
        var requiredByDefinition = new Object2LongLinkedOpenHashMap<AEKey>();
        for (var input : node.inputs()) {
            requiredByDefinition.mergeLong(input.key(), input.amount(), Math::addExact);
        }

        var missing = new ObjectArrayList<GenericStack>();
        int started = 0;
        int alreadyPending = 0;
        var network = IActionSource.ofPlayer(player, host);
        for (var entry : requiredByDefinition.object2LongEntrySet()) {
            var key = new RequestKey(grid, entry.getKey());
            var existing = lookup(key);
            if (existing != null) {
                // The running calculation is kept and only its required total is raised; e.g.
                // pending required 64, new need 128: the entry now requires 128 but still plans
                // the old amount, so finish() sees a different shortfall and restarts planning.
                // The original host and player stay attached.
                if (entry.getLongValue() > existing.required()) {
                    this.pending.put(key, new Pending(
                            key,
                            existing.host(),
                            existing.player(),
                            entry.getLongValue(),
                            existing.amount(),
                            existing.calculation()));
                }
                alreadyPending++;
                continue;
            }

            // Shortfall after stored stock and matching CPU jobs; e.g. need 100, 30 stored, one
            // CPU crafting 50 gives 20.
            long amount = missing(grid, key.resource(), entry.getLongValue(), network);
            if (amount == 0L) {
                // Already covered by stored items or running crafting jobs.
                alreadyPending++;
                continue;
            }
            // Uncraftable shortfalls are never planned, only favorited.
            if (!grid.getCraftingService().isCraftable(key.resource())) {
                missing.add(new GenericStack(key.resource(), amount));
                continue;
            }
            // A failure starting the calculation is logged and its shortfall favorited, so one bad
            // resource does not stop the remaining inputs.
            try {
                begin(key, host, player, entry.getLongValue(), amount);
                started++;
            } catch (RuntimeException error) {
                Data_Energistics.LOGGER.error(
                        "Cannot calculate research materials for station {}, resource {}, player {}",
                        host.stationId(), key.resource(), player.getUUID(), error);
                missing.add(new GenericStack(key.resource(), amount));
                player.sendSystemMessage(message("material_calculation_failed", key.resource().getDisplayName()));
            }
        }

        // Favorites go out even when some calculations started; an empty list sends no packet.
        favorite(player, missing);
        return message("materials_requested", started, alreadyPending, missing.size());
    }

    /**
     * Runs in two passes: the first only removes entries through the iterator, and the second
     * handles finished plans, because finish() may call begin(), which puts into the same map and
     * would disturb the iteration.
     */
    public void tick(MinecraftServer server) {
        var completed = new ObjectArrayList<Ready>();
        var iterator = this.pending.values().iterator();
        while (iterator.hasNext()) {
            var request = iterator.next();
            var player = server.getPlayerList().getPlayer(request.player());
            // An offline player, or a station that is removed, faulted, offline or on another
            // grid, cancels the calculation; the player is told only if still online.
            if (player == null || !connected(request)) {
                request.calculation().cancel(true);
                iterator.remove();
                if (player != null) {
                    player.sendSystemMessage(message(
                            "material_network_changed", request.key().resource().getDisplayName()));
                }
                continue;
            }
            // Unfinished calculations stay in the map for a later tick.
            if (request.calculation().isDone()) {
                iterator.remove();
                completed.add(new Ready(request, player));
            }
        }

        for (var ready : completed) {
            var request = ready.request();
            var player = ready.player();
            try {
                // get() does not block because only done futures reach this loop; a future
                // cancelled elsewhere throws CancellationException, which the RuntimeException
                // branch catches.
                var plan = Objects.requireNonNull(
                        request.calculation().get(),
                        "AE2 returned a null research material plan");
                finish(request, player, plan);
            } catch (InterruptedException error) {
                // Restores the interrupt flag so code further up can still see it; unlike the
                // failure branch, no favorites are sent.
                Thread.currentThread().interrupt();
                Data_Energistics.LOGGER.warn(
                        "Research material planning interrupted for station {}, resource {}, player {}",
                        request.host().stationId(), request.key().resource(), request.player(), error);
                player.sendSystemMessage(message(
                        "material_calculation_failed", request.key().resource().getDisplayName()));
            } catch (ExecutionException | RuntimeException error) {
                Data_Energistics.LOGGER.error(
                        "Research material request failed for station {}, resource {}, player {}",
                        request.host().stationId(), request.key().resource(), request.player(), error);
                player.sendSystemMessage(message(
                        "material_calculation_failed", request.key().resource().getDisplayName()));
                favorite(player, ObjectList.of(new GenericStack(request.key().resource(), request.amount())));
            }
        }
    }

    /**
     * Always stores a fresh entry, replacing any existing one for the key; required is the full
     * need and amount only the shortfall to plan. REPORT_MISSING_ITEMS lets a plan come back as a
     * simulation that lists missing ingredients.
     */
    private void begin(
            RequestKey key,
            ResearchStationBlockEntity host,
            ServerPlayer player,
            long required,
            long amount) {
        var network = IActionSource.ofPlayer(player, host);
        var calculation = key.grid().getCraftingService().beginCraftingCalculation(
                host.serverLevel(),
                () -> network,
                key.resource(),
                amount,
                CalculationStrategy.REPORT_MISSING_ITEMS);
        this.pending.put(key, new Pending(key, host, player.getUUID(), required, amount, calculation));
    }

    private void finish(
            Pending request,
            ServerPlayer player,
            ICraftingPlan plan) {
        var network = IActionSource.ofPlayer(player, request.host());
        // Measures the shortfall again against current storage, since items may have arrived or
        // been used while AE2 planned.
        long current = missing(request.key().grid(), request.key().resource(), request.required(), network);
        if (current == 0L) {
            // Storage or running jobs covered the requirement while AE2 was planning. Nothing to submit or favorite.
            return;
        }
        // A plan sized for a stale amount is not submitted; e.g. planned 20 but now short 35
        // starts a new calculation for 35, keeping the request pending.
        if (current != request.amount()) {
            begin(request.key(), request.host(), player, request.required(), current);
            return;
        }

        // A simulation plan means the job cannot run with current resources, so the target and
        // every missing ingredient are favorited instead of submitted.
        if (plan.simulation()) {
            var materials = new Object2LongLinkedOpenHashMap<AEKey>();
            materials.put(request.key().resource(), current);
            for (var missing : plan.missingItems()) {
                if (missing.getLongValue() > 0L) {
                    // max keeps the larger count when the target itself appears among the missing
                    // items, rather than adding both.
                    materials.mergeLong(missing.getKey(), missing.getLongValue(), Math::max);
                }
            }
            var streams = new ObjectArrayList<GenericStack>(materials.size());
            materials.object2LongEntrySet().forEach(entry -> streams.add(
                    new GenericStack(entry.getKey(), entry.getLongValue())));
            favorite(player, streams);
            player.sendSystemMessage(message(
                    "material_not_craftable", request.key().resource().getDisplayName()));
            return;
        }

        var submission = request.key().grid().getCraftingService()
                .submitJob(plan, null, null, true, network);
        // On rejection the shortfall is favorited and the error code becomes a translation key
        // built as craft_error_ plus the code name in lower case.
        if (submission.successful()) {
            player.sendSystemMessage(message(
                    "material_crafting_started",
                    request.key().resource().getDisplayName(),
                    current));
        } else {
            favorite(player, ObjectList.of(new GenericStack(request.key().resource(), current)));
            player.sendSystemMessage(message(
                    "material_submit_failed",
                    request.key().resource().getDisplayName(),
                    message("craft_error_" + Objects.requireNonNull(
                            submission.errorCode()).name().toLowerCase(Locale.ROOT))));
        }
    }

    /**
     * The simulated extract reports how much storage could supply without removing anything. Each
     * CPU job crafting the same resource lowers the shortfall, and min clamps each step so a large
     * job cannot push it below zero.
     */
    private static long missing(IGrid grid, AEKey resource, long required, IActionSource network) {
        long available = grid.getStorageService().getInventory().extract(
                resource, required, Actionable.SIMULATE, network);
        long outstanding = required - available;
        for (var cpu : grid.getCraftingService().getCpus()) {
            var jobStatus = cpu.getJobStatus();
            if (jobStatus != null && jobStatus.crafting().what().equals(resource)) {
                outstanding -= Math.min(outstanding, jobStatus.crafting().amount());
            }
        }
        return outstanding;
    }

    /**
     * The grid is compared by identity, so a station that joined a different grid instance no
     * longer matches the request key.
     */
    private static boolean connected(Pending request) {
        return !request.host().isRemoved()
                && !request.host().faulted()
                && request.host().getMainNode().isOnline()
                && request.host().getMainNode().getGrid() == request.key().grid();
    }

    /**
     * Keeps the first stack of each resource and sends at most 64 per payload; e.g. 130 distinct
     * materials go out as 64, 64 and 2.
     */
    private static void favorite(ServerPlayer player, ObjectList<GenericStack> materials) {
        var seen = new ObjectOpenHashSet<AEKey>();
        var batch = new ObjectArrayList<GenericStack>();
        for (var material : materials) {
            if (!seen.add(material.what())) {
                continue;
            }
            batch.add(material);
            if (batch.size() == 64) {
                PacketDistributor.sendToPlayer(
                        player,
                        new ResearchMaterialFavoritesPayload(batch));
                batch.clear();
            }
        }
        if (!batch.isEmpty()) {
            PacketDistributor.sendToPlayer(
                    player,
                    new ResearchMaterialFavoritesPayload(batch));
        }
    }

    private static Component message(String key, Object... arguments) {
        // Every key gets the prefix research.data_energistics., so "materials_requested" resolves
        // to research.data_energistics.materials_requested.
        return Component.translatable("research.data_energistics." + key, arguments);
    }

    private @Nullable Pending lookup(RequestKey key) {
        return this.pending.containsKey(key) ? this.pending.get(key) : null;
    }

    /**
     * Record equality on grid and resource makes this the merge key, so requests on different
     * grids never share an entry.
     */
    private record RequestKey(IGrid grid, AEKey resource) {
    }

    /**
     * The player is kept as a UUID and looked up each tick, so a departed player is detected;
     * required is the full need, amount the shortfall being planned.
     */
    private record Pending(
            RequestKey key,
            ResearchStationBlockEntity host,
            UUID player,
            long required,
            long amount,
            Future<ICraftingPlan> calculation) {
    }

    /**
     * Pairs a finished request with the player found during the first tick pass.
     */
    private record Ready(Pending request, ServerPlayer player) {
    }
}
