/*
 * Builds the compound tags that describe research to one player. catalog serializes every defined
 * node plus the definitions revision. station can start from the catalog, then adds the station's
 * flags and one snapshot per project with its power, conditions, control, instant, exclusion,
 * conflict and resume data. After that it adds the player's unlocked technology, upgrades,
 * exclusion locks, per-node condition results and team data. It reads ResearchDefinitions, the
 * server's ResearchSavedData and the station block entity at call time.
 */
package com.cyledex.data_energistics.common.research.synchronization;

import com.cyledex.data_energistics.api.research.ResearchAccess;
import com.cyledex.data_energistics.api.research.ResearchScope;
import com.cyledex.data_energistics.common.blockentity.research.ResearchStationBlockEntity;
import com.cyledex.data_energistics.common.research.condition.ResearchConditionEvaluator;
import com.cyledex.data_energistics.common.research.persistence.ResearchNbt;
import com.cyledex.data_energistics.common.research.persistence.ResearchSavedData;
import com.cyledex.data_energistics.common.research.progression.ResearchExecution;
import com.cyledex.data_energistics.common.research.team.ResearchTeams;
import com.cyledex.data_energistics.data.research.ResearchDefinitions;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectMap;
import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;
import it.unimi.dsi.fastutil.objects.ObjectSet;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class ResearchSnapshots {
    private ResearchSnapshots() {
    }

    public static CompoundTag catalog(ServerPlayer player) {
        var tag = new CompoundTag();
        var nodes = new ListTag();
        ResearchDefinitions.nodes().values().forEach(node ->
                nodes.add(ResearchNbt.node(node, player.registryAccess())));
        tag.put("nodes", nodes);
        tag.putLong("definitions_revision", ResearchDefinitions.revision());
        return tag;
    }

    public static CompoundTag station(
            ServerPlayer player, ResearchStationBlockEntity host, boolean definitions
    ) {
        // The flag decides whether the full node list is included; definitions_revision is set on
        // the next line anyway, so it is present in both cases.
        var tag = definitions ? catalog(player) : new CompoundTag();
        var state = host.state();
        tag.putLong("definitions_revision", ResearchDefinitions.revision());
        tag.putLong("revision", state.revision);
        tag.putUUID("station_id", host.stationId());
        tag.putBoolean("locked", state.locked());
        tag.putBoolean("online", host.getMainNode().isOnline());
        tag.putBoolean("faulted", host.faulted());
        tag.putBoolean("refund_pending", !state.refunds.isEmpty());
        var data = ResearchSavedData.get(player.server);
        var projects = new ListTag();
        // Station-level power needs the node online, no fault, and a tick in this or the previous
        // server tick; at tick count 100, lastTick must be at least 99.
        var powered = host.getMainNode().isOnline() && !host.faulted()
                && state.lastTick >= player.server.getTickCount() - 1L;
        state.projects.values().forEach(project -> {
            var snapshot = project.save(player.registryAccess());
            // A project reports powered only when the station is powered and the project's own
            // flag is set.
            snapshot.putBoolean("powered", powered && project.powered);
            var evaluation = project.evaluateConditions(player.server);
            snapshot.put("satisfied_conditions",
                    ResearchNbt.conditions(evaluation.satisfied()));
            snapshot.put("unavailable_conditions",
                    ResearchNbt.conditions(evaluation.unavailable()));
            // The project's initiator or any player with permission level 2 or higher may control
            // it.
            snapshot.putBoolean("can_control", project.initiator.equals(player.getUUID())
                    || player.hasPermissions(2));
            var automatic = ResearchExecution.instantResearchEnabled(
                    project.node, data, project.subjects, project.initiator, state.target);
            snapshot.putBoolean("instant", automatic);
            var winner = ResearchExecution
                    .exclusionWinner(project.node, data, project.subjects, project.initiator,
                            state.target);
            if (winner != null) snapshot.putString("exclusion_winner", winner.toString());
            var mutual = data.runningMutualProject(project.node, project.subjects,
                    project.initiator, host.stationId());
            if (mutual != null) {
                snapshot.putString("mutual_conflict", mutual.toString());
            }
            // Resume needs all of these: no project fault, a node still defined, conditions met,
            // no exclusion winner, no running mutual project, and prerequisites met by the ids
            // unlocked for the project's subjects.
            snapshot.putBoolean("can_resume", !project.faulted
                    && ResearchDefinitions.find(project.node.id()) != null
                    && evaluation.satisfies(project.node)
                    && winner == null && mutual == null
                    && project.node.prerequisitesSatisfied(ResearchExecution.unlockedIds(
                            state, data, project.subjects, project.initiator)));
            projects.add(snapshot);
        });
        tag.put("projects", projects);
        ObjectSet<ResourceLocation> unlocked = new ObjectOpenHashSet<>();
        var subjects = ResearchAccess.subjects(player, host.stationId());
        tag.putBoolean("instant_technology", data.hasInstantTechnology(subjects));
        tag.putBoolean("instant_player", data.hasInstantPlayerResearch(player.getUUID()));
        // The unlocked set is the union over every subject the player has at this station.
        subjects.forEach(subject -> unlocked.addAll(data.unlocked(subject)));
        // Drops ids whose definition exists but is not TECHNOLOGY; ids with no current definition
        // stay in the list.
        unlocked.removeIf(id -> {
            var node = ResearchDefinitions.find(id);
            return node != null && node.scope() != ResearchScope.TECHNOLOGY;
        });
        tag.put("unlocked", ResearchNbt.ids(unlocked));
        tag.put("player_upgrades", ResearchNbt.ids(data.playerUpgrades(player.getUUID())));
        Object2ObjectMap<ResourceLocation, ResourceLocation> technologyLocks =
                new Object2ObjectLinkedOpenHashMap<>();
        Object2ObjectMap<ResourceLocation, ResourceLocation> playerLocks =
                new Object2ObjectLinkedOpenHashMap<>();
        Object2ObjectMap<ResourceLocation, ResourceLocation> projectConflicts =
                new Object2ObjectLinkedOpenHashMap<>();
        var conditionResults = new ListTag();
        // Exclusion winners are looked up only for TECHNOLOGY nodes (by subjects) and
        // PLAYER_UPGRADE nodes (by player UUID); condition results and mutual conflicts are
        // gathered for every node.
        for (var node : ResearchDefinitions.nodes().values()) {
            if (node.scope() == ResearchScope.TECHNOLOGY) {
                var winner = data.technologyExclusionWinner(subjects, node.id());
                if (winner != null) technologyLocks.put(node.id(), winner);
            } else if (node.scope() == ResearchScope.PLAYER_UPGRADE) {
                var winner = data.playerExclusionWinner(player.getUUID(), node.id());
                if (winner != null) playerLocks.put(node.id(), winner);
            }
            // This evaluates against the viewing player, while the project snapshots above
            // evaluate against the server.
            var evaluation = ResearchConditionEvaluator.evaluate(player, node);
            var condition = new CompoundTag();
            condition.putString("id", node.id().toString());
            condition.put("satisfied", ResearchNbt.conditions(evaluation.satisfied()));
            condition.put("unavailable", ResearchNbt.conditions(evaluation.unavailable()));
            conditionResults.add(condition);
            // Uses the viewer's UUID as initiator, so the conflict reflects what this player would
            // face when starting the node.
            var mutual = data.runningMutualProject(node, subjects, player.getUUID(),
                    host.stationId());
            if (mutual != null) {
                projectConflicts.put(node.id(), mutual);
            }
        }
        tag.put("technology_exclusions", ResearchNbt.exclusions(technologyLocks));
        tag.put("player_exclusions", ResearchNbt.exclusions(playerLocks));
        tag.put("mutual_conflicts", ResearchNbt.exclusions(projectConflicts));
        tag.put("condition_results", conditionResults);
        tag.put("teams", ResearchTeams.snapshot(player));
        return tag;
    }
}
