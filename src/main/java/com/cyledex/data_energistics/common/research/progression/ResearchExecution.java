/*
 * Runs research at a station: `action` handles a player's cancel, start, resume or
 * request_materials command and returns a translatable feedback message, while `tick` moves
 * running projects forward by drawing AE energy from the grid each server tick. Both paths share
 * the station state held by the host and the server-wide `ResearchSavedData`. Every change bumps
 * `state.revision` and marks the data dirty so that it persists. Finishing always goes through
 * `complete`, which records the unlock for the node's scope and then drops the project. Material
 * payment is handed to `ResearchPayment`, and while its refund journal in the state is non-empty,
 * no new project can be started.
 */
package com.cyledex.data_energistics.common.research.progression;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;
import appeng.api.networking.IGrid;
import appeng.api.networking.security.IActionSource;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.api.research.ResearchAccess;
import com.cyledex.data_energistics.api.research.ResearchNode;
import com.cyledex.data_energistics.api.research.ResearchScope;
import com.cyledex.data_energistics.common.blockentity.research.ResearchStationBlockEntity;
import com.cyledex.data_energistics.common.data.DEDataComponents;
import com.cyledex.data_energistics.common.research.condition.ResearchConditionEvaluation;
import com.cyledex.data_energistics.common.research.condition.ResearchConditionEvaluator;
import com.cyledex.data_energistics.common.research.item.ItemResearchExclusions;
import com.cyledex.data_energistics.common.research.item.ItemResearchUpgrades;
import com.cyledex.data_energistics.common.research.persistence.ResearchSavedData;
import com.cyledex.data_energistics.data.research.ResearchDefinitions;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;
import it.unimi.dsi.fastutil.objects.ObjectSet;

import java.util.Comparator;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

public final class ResearchExecution {
    private ResearchExecution() {}

    /**
     * Checks run in a fixed order and the first failing check decides the reply, so reordering
     * them changes which message a player sees when several checks fail at once.
     */
    public static Component action(ResearchStationBlockEntity host, ServerPlayer player, String action, ResourceLocation id) {
        var data = ResearchSavedData.get(player.server);
        var state = host.state();
        var project = state.projects.get(id);
        // Only the initiator or a player with permission level 2 may cancel. The project stays in
        // `state.projects` with its progress and energy credit kept, so a later start or resume
        // continues it.
        if (action.equals("cancel")) {
            if (project == null || !project.running) return message("not_running");
            if (!project.initiator.equals(player.getUUID()) && !player.hasPermissions(2)) return message("project_owner");
            project.running = false; project.powered = false; project.conditionBlocked = false; state.revision++;
            data.setDirty(); return message("cancelled");
        }
        boolean request = action.equals("request_materials");
        if (!request && !action.equals("start") && !action.equals("resume")) return message("unknown_action");
        ResearchNode node = ResearchDefinitions.find(id);
        if (node == null) return message("unavailable");
        // An existing project has already been paid for, so request_materials is refused, and both
        // start and resume mean resume.
        if (project != null) {
            if (request) return message("materials_paid");
            if (!project.initiator.equals(player.getUUID()) && !player.hasPermissions(2)) return message("project_owner");
            if (project.faulted) return message("faulted");
            // Conditions are re-evaluated before `conditionBlocked` is read, so a project blocked
            // earlier can be resumed once its conditions hold again.
            updateConditions(state, project, data, project.evaluateConditions(player.server));
            if (project.conditionBlocked) return message("condition_missing");
            if (project.running) return message("already_running");
            // Unlocks, exclusions and mutual projects are checked against the project's stored
            // subjects and initiator, not the acting player. An operator resuming someone else's
            // project is therefore judged by the owner's progress.
            var unlocked = unlockedIds(state, data, project.subjects, project.initiator);
            if (!project.node.prerequisitesSatisfied(unlocked)) return message("prerequisite");
            if (exclusionWinner(project.node, data, project.subjects, project.initiator, state.target) != null) return message("mutually_excluded");
            var running = data.runningMutualProject(project.node, project.subjects, project.initiator, host.stationId());
            if (running != null) return message("mutual_project_running");
            if (instantResearchEnabled(project.node, data, project.subjects, project.initiator, state.target)) {
                complete(host, state, data, project.node, project.subjects, project.initiator); return message("instant_completed");
            }
            // A station runs at most two projects at once. Instant completion is checked first
            // because it never takes a slot.
            if (state.runningCount() >= 2L) return message("full");
            project.running = true; project.conditionBlocked = false; state.revision++; data.setDirty(); return message("resumed");
        }
        // With no existing project, resume has nothing to continue.
        if (action.equals("resume")) return message("unavailable");
        var subjects = ResearchAccess.subjects(player, host.stationId());
        if (node.scope() == ResearchScope.ITEM_UPGRADE && !node.target().matches(state.target)) return message("wrong_item");
        var unlocked = unlockedIds(state, data, subjects, player.getUUID());
        if (unlocked.contains(node.id())) return message("already_unlocked");
        if (!node.prerequisitesSatisfied(unlocked)) return message("prerequisite");
        if (exclusionWinner(node, data, subjects, player.getUUID(), state.target) != null) return message("mutually_excluded");
        var evaluation = ResearchConditionEvaluator.evaluate(player, node);
        if (!evaluation.satisfies(node)) return message("condition_missing");
        // request_materials only queues a material calculation, so only an actual start is blocked
        // by a mutually exclusive project running elsewhere.
        if (!request && data.runningMutualProject(node, subjects, player.getUUID(), host.stationId()) != null) return message("mutual_project_running");
        boolean instant = instantResearchEnabled(node, data, subjects, player.getUUID(), state.target);
        // Instant research consumes no materials, so asking for them is refused.
        if (request && instant) return message("instant_enabled");
        if (!request && !instant && state.runningCount() >= 2L) return message("full");
        var grid = host.getMainNode().getGrid();
        if (request) {
            if (grid == null || !host.getMainNode().isOnline()) return message("offline");
            // Materials still in the refund journal must go back to the grid before a new
            // withdrawal reuses that journal.
            if (!state.refunds.isEmpty()) return message("refund_pending");
            return requestMaterials(host, player, node, grid, state, data);
        }
        if (instant) {
            // A failed instant completion is logged and reported as faulted. No project is
            // created, so nothing needs to be rolled back here.
            try { complete(host, state, data, node, subjects, player.getUUID()); return message("instant_completed"); }
            catch (RuntimeException error) {
                Data_Energistics.LOGGER.error("Instant research completion failed for node {} in station {}", node.id(), host.stationId(), error);
                data.setDirty(); return message("faulted");
            }
        }
        if (grid == null || !host.getMainNode().isOnline()) return message("offline");
        if (!state.refunds.isEmpty()) return message("refund_pending");
        try {
            // A false result with an empty journal means the simulation found too few materials,
            // so the player is offered a material request instead. A non-empty journal means a
            // partial extraction could not be fully returned yet.
            if (!ResearchPayment.withdraw(node.inputs(), grid.getStorageService().getInventory(), IActionSource.ofPlayer(player, host), state, data)) {
                return state.refunds.isEmpty() ? requestMaterials(host, player, node, grid, state, data) : message("refund_pending");
            }
            // `nextOrder` gives each project a creation number that `tick` sorts by. Clearing the
            // refund journal, which now holds exactly the withdrawn inputs, turns them into the
            // project's payment.
            var created = new ResearchProject(node, subjects, player.getUUID(), state.nextOrder++, evaluation);
            state.projects.put(id, created); state.refunds.clear(); state.revision++; data.setDirty(); return message("started");
        } catch (RuntimeException error) {
            Data_Energistics.LOGGER.error("Research payment failed for station {}, node {}, player {}. Extracted materials remain in the refund journal", host.stationId(), id, player.getUUID(), error);
            data.setDirty(); return message("faulted");
        }
    }

    private static Component requestMaterials(ResearchStationBlockEntity host, ServerPlayer player, ResearchNode node, IGrid grid, ResearchStationState state, ResearchSavedData data) {
        // The station's request tracker is registered with the saved data before the request is
        // made.
        data.trackMaterialCalculations(state.materialRequests);
        return state.materialRequests.request(host, player, node, grid);
    }

    /**
     * Builds the union of every subject's unlocks, keeps only technology nodes (ids with no known
     * definition are kept too), then adds the target stack's item upgrades and the given player's
     * own upgrades. A player upgrade unlocked by another subject is therefore dropped unless
     * `player` holds it as well.
     */
    public static ObjectSet<ResourceLocation> unlockedIds(ResearchStationState state, ResearchSavedData data, ObjectSet<UUID> subjects, UUID player) {
        var result = new ObjectOpenHashSet<ResourceLocation>();
        subjects.forEach(subject -> result.addAll(data.unlocked(subject)));
        result.removeIf(id -> {
            var node = ResearchDefinitions.find(id);
            return node != null && node.scope() != ResearchScope.TECHNOLOGY;
        });
        result.addAll(ItemResearchUpgrades.of(state.target).ids());
        result.addAll(data.playerUpgrades(player));
        return result;
    }

    public static boolean instantResearchEnabled(ResearchNode node, ResearchSavedData data, ObjectSet<UUID> subjects, UUID player, ItemStack target) {
        return switch (node.scope()) {
            case TECHNOLOGY -> data.hasInstantTechnology(subjects);
            // For item upgrades, instant mode is a boolean component on the target stack, treated
            // as false when absent.
            case ITEM_UPGRADE -> target.getOrDefault(DEDataComponents.RESEARCH_INSTANT.get(), false);
            case PLAYER_UPGRADE -> data.hasInstantPlayerResearch(player);
        };
    }

    /**
     * Returns the id of an already unlocked node that excludes this one for the node's scope, or
     * null when nothing blocks it.
     */
    public static @Nullable ResourceLocation exclusionWinner(ResearchNode node, ResearchSavedData data,
            ObjectSet<UUID> subjects, UUID player, ItemStack target) {
        return switch (node.scope()) {
            case TECHNOLOGY -> data.technologyExclusionWinner(subjects, node.id());
            case ITEM_UPGRADE -> ItemResearchExclusions.of(target).winner(node.id());
            case PLAYER_UPGRADE -> data.playerExclusionWinner(player, node.id());
        };
    }

    public static void tick(ResearchStationBlockEntity host) {
        MinecraftServer server = host.serverLevel().getServer();
        ResearchSavedData data = ResearchSavedData.get(server);
        var state = host.state();
        // Runs at most once per server tick per station, even if it is called more than once in
        // the same tick.
        if (state.lastTick == server.getTickCount()) return;
        state.lastTick = server.getTickCount();
        // `powered` is cleared first, so only projects that receive their full energy this tick
        // end up marked powered.
        for (var candidate : state.projects.values()) candidate.powered = false;
        var checked = new ObjectArrayList<>(state.projects.values());
        for (var checking : checked) {
            // Conditions are updated even when the grid is offline, so a project whose conditions
            // fail is stopped without waiting for power.
            if (!checking.faulted) updateConditions(state, checking, data, checking.evaluateConditions(server));
        }
        var grid = host.getMainNode().getGrid();
        if (grid == null || !host.getMainNode().isOnline()) return;
        // Pending refunds are retried every tick before any energy is spent.
        ResearchPayment.refund(grid.getStorageService().getInventory(), IActionSource.ofMachine(host), state, data);
        var projects = new ObjectArrayList<>(state.projects.values());
        // A copy is iterated in creation order because `complete` removes entries from
        // `state.projects` and may cancel others during the loop.
        projects.sort(Comparator.comparingLong(project -> project.order));
        for (var project : projects) {
            // The identity check skips projects removed or replaced earlier in this same pass, for
            // example by a mutual-exclusion cancel.
            if (state.projects.get(project.node.id()) != project || !project.running || project.faulted
                    || ResearchDefinitions.find(project.node.id()) == null) continue;
            try {
                // `energyCredit` carries any partial extraction from earlier ticks. For example,
                // with `aePerTick` 10 and a credit of 6, only 4 more is needed. The simulate step
                // skips the tick when the grid cannot cover that amount, and the 1e-7 margin
                // absorbs floating-point rounding.
                double needed = project.node.aePerTick() - project.energyCredit;
                double available = grid.getEnergyService().extractAEPower(needed, Actionable.SIMULATE, PowerMultiplier.ONE);
                if (available + 1.0e-7D < needed) continue;
                double extracted = grid.getEnergyService().extractAEPower(needed, Actionable.MODULATE, PowerMultiplier.ONE);
                project.energyCredit += extracted;
                data.setDirty();
                if (project.energyCredit + 1.0e-7D < project.node.aePerTick()) continue;
                project.energyCredit = 0.0D;
                project.powered = true;
                // The project completes on the powered tick that would raise progress to
                // `researchTicks`, so stored progress always stays below it, which `load` relies
                // on. With `researchTicks` 3, progress goes 0, 1, 2, and the third powered tick
                // completes the project.
                if (project.progress + 1 == project.node.researchTicks()) {
                    complete(host, state, data, project.node, project.subjects, project.initiator);
                } else {
                    project.progress++;
                }
            } catch (RuntimeException error) {
                // A faulted project is skipped by condition updates and ticking, and `action`
                // refuses to resume it.
                project.faulted = true; project.running = false; project.powered = false; project.conditionBlocked = false; state.revision++; data.setDirty();
                Data_Energistics.LOGGER.error("Stopped research project {} in station {} at {}/{}", project.node.id(), host.stationId(), project.progress, project.node.researchTicks(), error);
            }
        }
    }

    private static void updateConditions(ResearchStationState state, ResearchProject project, ResearchSavedData data, ResearchConditionEvaluation evaluation) {
        boolean blocked = !evaluation.satisfies(project.node);
        // The project is only written when the evaluation or the blocked flag changes, so an
        // unchanged project does not bump the revision every tick.
        if (evaluation.equals(project.conditionEvaluation) && project.conditionBlocked == blocked) return;
        project.conditionEvaluation = evaluation; project.conditionBlocked = blocked;
        // Becoming blocked stops the project, but becoming unblocked does not restart it. The
        // player has to resume it.
        if (blocked) { project.running = false; project.powered = false; }
        state.revision++; data.setDirty();
    }

    private static void complete(ResearchStationBlockEntity host, ResearchStationState state, ResearchSavedData data,
                                  ResearchNode node, ObjectSet<UUID> subjects, UUID initiator) {
        switch (node.scope()) {
            case TECHNOLOGY -> data.unlockTechnology(subjects, node);
            case ITEM_UPGRADE -> {
                // A missing target throws. `tick` turns that into a fault and `action` into a
                // faulted message.
                if (state.target.isEmpty()) {
                    throw new IllegalStateException("Locked research target is missing");
                }
                state.target.set(DEDataComponents.RESEARCH_UPGRADES.get(), ItemResearchUpgrades.of(state.target).with(node.id()));
                var exclusions = ItemResearchExclusions.of(state.target);
                for (var blocked : node.mutuallyExclusive()) exclusions = exclusions.with(blocked, node.id());
                // The exclusions component is written only when the node excludes other nodes.
                if (!node.mutuallyExclusive().isEmpty()) state.target.set(DEDataComponents.RESEARCH_EXCLUSIONS.get(), exclusions);
            }
            case PLAYER_UPGRADE -> data.unlockPlayerUpgrade(initiator, node);
        }
        // After the unlock, the project is removed and conflicting projects at other stations are
        // cancelled through the saved data.
        state.projects.remove(node.id()); data.cancelMutuallyExclusiveProjects(node, subjects, initiator, host.stationId());
        state.revision++; data.setDirty(); host.saveChanges();
    }

    private static Component message(String key) {
        return Component.translatable("research.data_energistics." + key);
    }
}
