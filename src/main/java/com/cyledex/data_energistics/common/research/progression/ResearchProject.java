/*
 * Holds one station research project: the node, an unmodifiable copy of the subjects, the
 * initiator and the creation order are fixed at construction, while progress, energy credit and
 * status flags are changed by `ResearchExecution`. The last condition evaluation is cached and
 * reused while the initiator is offline. `save` and `load` round-trip the project through NBT, and
 * `load` throws `IllegalArgumentException` on values or flag combinations the tick logic never
 * produces.
 */
package com.cyledex.data_energistics.common.research.progression;

import com.cyledex.data_energistics.api.research.ResearchNode;
import com.cyledex.data_energistics.common.research.condition.ResearchConditionEvaluation;
import com.cyledex.data_energistics.common.research.condition.ResearchConditionEvaluator;
import com.cyledex.data_energistics.common.research.persistence.ResearchNbt;

import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;
import it.unimi.dsi.fastutil.objects.ObjectSet;
import it.unimi.dsi.fastutil.objects.ObjectSets;

import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;

public final class ResearchProject {
    public final ResearchNode node;
    public final ObjectSet<UUID> subjects;
    public final UUID initiator;
    /**
     * Taken from the station's counter, so lower values are ticked first.
     */
    public final long order;
    public ResearchConditionEvaluation conditionEvaluation;
    /**
     * Counts powered ticks and stays in [0, researchTicks), since the final tick completes the
     * project instead of incrementing.
     */
    public int progress;
    /**
     * Partial AE toward the current tick, kept within [0, aePerTick].
     */
    public double energyCredit;
    public boolean running = true;
    public boolean powered;
    public boolean faulted;
    public boolean conditionBlocked;

    public ResearchProject(ResearchNode node, ObjectSet<UUID> subjects, UUID initiator, long order, ResearchConditionEvaluation conditionEvaluation) {
        // The subjects are copied, so later changes to the caller's set do not reach the project.
        this.node = node; this.subjects = ObjectSets.unmodifiable(new ObjectOpenHashSet<>(subjects));
        this.initiator = initiator; this.order = order; this.conditionEvaluation = conditionEvaluation;
    }

    public ResearchConditionEvaluation evaluateConditions(MinecraftServer server) {
        // With the initiator offline, the cached evaluation is returned, so conditions cannot flip
        // while that player is logged out.
        var player = server.getPlayerList().getPlayer(initiator); return player == null ? conditionEvaluation : ResearchConditionEvaluator.evaluate(player, node);
    }

    public CompoundTag save(HolderLookup.Provider registries) {
        var tag = new CompoundTag(); tag.put("node", ResearchNbt.node(node, registries));
        var owners = new ListTag();
        // Each subject is stored as a compound holding its UUID under "id".
        for (var subject : subjects) { var owner = new CompoundTag(); owner.putUUID("id", subject); owners.add(owner); }
        tag.put("subjects", owners); tag.putUUID("initiator", initiator); tag.putLong("order", order);
        tag.putInt("progress", progress); tag.putDouble("energy_credit", energyCredit);
        tag.putBoolean("running", running); tag.putBoolean("faulted", faulted);
        tag.putBoolean("powered", powered); tag.putBoolean("condition_blocked", conditionBlocked);
        tag.put("satisfied_conditions", ResearchNbt.conditions(conditionEvaluation.satisfied()));
        tag.put("unavailable_conditions", ResearchNbt.conditions(conditionEvaluation.unavailable()));
        return tag;
    }

    public static ResearchProject load(CompoundTag tag, HolderLookup.Provider registries) {
        var subjects = new ObjectOpenHashSet<UUID>();
        for (var subjectTag : ResearchNbt.readList(tag, "subjects", Tag.TAG_COMPOUND)) subjects.add(((CompoundTag) subjectTag).getUUID("id"));
        var node = ResearchNbt.readNode(tag.getCompound("node"), registries);
        var evaluation = new ResearchConditionEvaluation(
                ResearchNbt.readConditions(tag, "satisfied_conditions"),
                ResearchNbt.readConditions(tag, "unavailable_conditions"));
        var project = new ResearchProject(node, subjects, tag.getUUID("initiator"), tag.getLong("order"), evaluation);
        project.progress = tag.getInt("progress"); project.energyCredit = tag.getDouble("energy_credit");
        // The ranges checked here match what `tick` maintains, so out-of-range saved values are
        // rejected instead of loaded. `powered` is not read back, because `tick` recomputes it
        // every tick.
        if (subjects.isEmpty() || project.order < 0L || project.progress < 0 || project.progress >= project.node.researchTicks()
                || !Double.isFinite(project.energyCredit) || project.energyCredit < 0.0D || project.energyCredit > project.node.aePerTick()) {
            throw new IllegalArgumentException("Invalid saved research subjects, order, progress or energy credit");
        }
        project.running = tag.getBoolean("running"); project.faulted = tag.getBoolean("faulted");
        project.conditionBlocked = tag.getBoolean("condition_blocked");
        // A running project can be neither faulted nor blocked and must satisfy its conditions,
        // and a project cannot be both blocked and faulted.
        if ((project.running && (project.faulted || project.conditionBlocked))
                || (project.conditionBlocked && project.faulted) || project.running
                        && !evaluation.satisfies(node)) {
            throw new IllegalArgumentException("Invalid saved research project state or condition result");
        }
        return project;
    }
}
