/*
 * Works out, for one selected research, the set of its direct and indirect prerequisites and which
 * of them are blocked, using definitions, project overrides and unlocked ids. update first walks
 * prerequisiteIds breadth-first and records reverse dependents. It then marks missing required
 * prerequisites and unsatisfied optional groups as blocked and records the missing edges. Finally
 * it spreads the blocked state forward to dependents, always skipping the selected id. The queries
 * read the results of the last update.
 */
package com.cyledex.data_energistics.common.gui.research;

import com.cyledex.data_energistics.api.research.ResearchNode;

import it.unimi.dsi.fastutil.objects.Object2ObjectMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;
import it.unimi.dsi.fastutil.objects.ObjectSet;

import net.minecraft.resources.ResourceLocation;

import org.jspecify.annotations.Nullable;

final class ResearchPrerequisitePath {
    private final ObjectSet<ResourceLocation> nodeIds = new ObjectOpenHashSet<>();
    private final ObjectSet<ResourceLocation> blockedIds = new ObjectOpenHashSet<>();
    private final Object2ObjectMap<ResourceLocation, ObjectSet<ResourceLocation>> missingEdges =
            new Object2ObjectOpenHashMap<>();
    private @Nullable ResourceLocation selected;

    void update(@Nullable ResourceLocation selected,
                Object2ObjectMap<ResourceLocation, ResearchNode> definitions,
                Object2ObjectMap<ResourceLocation, ResearchNode> projects,
                ObjectSet<ResourceLocation> unlockedProjects) {
        this.selected = selected;
        nodeIds.clear();
        blockedIds.clear();
        missingEdges.clear();
        // With no selection, all three results stay empty, so every query returns false.
        if (selected == null) return;

        var dependents = new Object2ObjectOpenHashMap<ResourceLocation, ObjectSet<ResourceLocation>>();
        var pending = new ObjectArrayList<ResourceLocation>();
        nodeIds.add(selected);
        pending.add(selected);
        // pending works as a queue that grows while it is read. nodeIds.add returns false for an
        // id already seen, so cycles and shared prerequisites are queued only once.
        for (int index = 0; index < pending.size(); index++) {
            var currentId = pending.get(index);
            // A project entry takes precedence over a definition. An id found in neither still
            // stays in nodeIds but adds no prerequisites.
            var current = projects.containsKey(currentId) ? projects.get(currentId)
                    : definitions.containsKey(currentId) ? definitions.get(currentId) : null;
            if (current == null) continue;
            for (var prerequisiteId : current.prerequisiteIds()) {
                dependents.computeIfAbsent(prerequisiteId, ignored -> new ObjectOpenHashSet<>()).add(currentId);
                if (nodeIds.add(prerequisiteId)) pending.add(prerequisiteId);
            }
        }

        // The list is reused as the worklist for spreading the blocked state.
        pending.clear();
        for (var id : nodeIds) {
            var node = projects.containsKey(id) ? projects.get(id)
                    : definitions.containsKey(id) ? definitions.get(id) : null;
            if (node == null) continue;
            for (var prerequisiteId : node.requiredPrerequisites()) {
                if (!node.prerequisiteMissing(prerequisiteId, unlockedProjects)) continue;
                missingEdges.computeIfAbsent(id, ignored -> new ObjectOpenHashSet<>()).add(prerequisiteId);
                if (blockedIds.add(prerequisiteId)) pending.add(prerequisiteId);
            }
            // A group is satisfied if any member is unlocked, yet every locked member still gets a
            // missing edge. For example, in group {a, b} with a unlocked, the edge to b is
            // recorded but nothing is blocked.
            for (var group : node.optionalPrerequisiteGroups()) {
                boolean satisfied = false;
                for (var prerequisiteId : group) {
                    if (unlockedProjects.contains(prerequisiteId)) {
                        satisfied = true;
                    } else {
                        missingEdges.computeIfAbsent(id, ignored -> new ObjectOpenHashSet<>()).add(prerequisiteId);
                    }
                }
                if (satisfied) continue;
                for (var prerequisiteId : group) {
                    if (blockedIds.add(prerequisiteId)) pending.add(prerequisiteId);
                }
            }
        }
        // Moves from each blocked id to the ids that depend on it, so anything downstream of a
        // missing prerequisite is also marked blocked.
        for (int index = 0; index < pending.size(); index++) {
            var currentId = pending.get(index);
            if (!dependents.containsKey(currentId)) continue;
            for (var dependentId : dependents.get(currentId)) {
                if (!dependentId.equals(selected) && blockedIds.add(dependentId)) {
                    pending.add(dependentId);
                }
            }
        }
    }

    boolean contains(ResourceLocation researchId) {
        return nodeIds.contains(researchId);
    }

    boolean blocked(ResourceLocation researchId) {
        return blockedIds.contains(researchId);
    }

    boolean missingPrerequisite(ResourceLocation researchId) {
        return !researchId.equals(selected) && blocked(researchId);
    }

    /**
     * missingEdges is keyed by the dependent (to) and holds the prerequisites (from) that are
     * missing for it.
     */
    boolean missingEdge(ResourceLocation from, ResourceLocation to) {
        var missing = missingEdges.get(to);
        return missing != null && missing.contains(from);
    }
}
