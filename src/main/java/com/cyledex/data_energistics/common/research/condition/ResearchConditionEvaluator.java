/*
 * Checks each condition of a research node against a server player's advancement progress or FTB
 * Quests task completion. Each condition is sorted as satisfied, unavailable, or left out of both
 * sets when it exists but is not yet complete. Nothing is cached per player, so every evaluate
 * call reads current progress. A static set remembers which node-and-condition pairs have already
 * logged a warning, so a broken reference is reported once while the class stays loaded.
 */
package com.cyledex.data_energistics.common.research.condition;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.api.research.AdvancementResearchCondition;
import com.cyledex.data_energistics.api.research.FtbQuestTaskCondition;
import com.cyledex.data_energistics.api.research.ResearchCondition;
import com.cyledex.data_energistics.api.research.ResearchNode;
import com.cyledex.data_energistics.integration.library.ftbquests.research.FtbQuestTaskCompletion;

import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;
import it.unimi.dsi.fastutil.objects.ObjectSet;

import net.minecraft.server.level.ServerPlayer;

/**
 * Recalculates a player's condition completion on every call.
 */
public final class ResearchConditionEvaluator {
    /**
     * Keys are the node id and the condition joined by "|"; entries are only added, never removed.
     */
    private static final ObjectSet<String> WARNED = new ObjectOpenHashSet<>();

    private ResearchConditionEvaluator() {
    }

    /**
     * Unmet but valid conditions go into neither set, so callers can tell unmet from unavailable;
     * an unknown condition type throws IllegalStateException rather than being skipped.
     */
    public static ResearchConditionEvaluation evaluate(ServerPlayer player, ResearchNode node) {
        var satisfied = new ObjectOpenHashSet<ResearchCondition>();
        var unavailable = new ObjectOpenHashSet<ResearchCondition>();
        for (var condition : node.conditionIds()) {
            if (condition instanceof AdvancementResearchCondition advancementCondition) {
                // A null lookup means the advancement id is not loaded on this server, which makes
                // the condition unavailable rather than merely unmet.
                var advancement = player.server.getAdvancements().get(advancementCondition.id());
                if (advancement == null) {
                    unavailable.add(condition);
                    warnOnce(
                            node,
                            condition,
                            "Research node {} references missing advancement {}",
                            node.id(),
                            advancementCondition.id());
                } else if (player.getAdvancements().getOrStartProgress(advancement).isDone()) {
                    satisfied.add(condition);
                }
            } else if (condition instanceof FtbQuestTaskCondition questTaskCondition) {
                // Optional log suffix; it is empty when the condition names no quest.
                var questDetail = questTaskCondition.quest() == null
                        ? ""
                        : " (quest " + questTaskCondition.quest() + ")";
                // Without the mod the condition is unavailable, and continue skips the
                // FtbQuestTaskCompletion call entirely.
                if (!Data_Energistics.isModLoaded("ftbquests")) {
                    unavailable.add(condition);
                    warnOnce(
                            node,
                            condition,
                            "Research node {} requires FTB Quests task {}{}, but FTB Quests is not installed",
                            node.id(),
                            questTaskCondition.taskId(),
                            questDetail);
                    continue;
                }

                // An empty result is treated as a missing task; otherwise the boolean says whether
                // this player completed it.
                var result = FtbQuestTaskCompletion.completed(player, questTaskCondition.taskId());
                if (result.isEmpty()) {
                    unavailable.add(condition);
                    warnOnce(
                            node,
                            condition,
                            "Research node {} references missing FTB Quests task {}{}",
                            node.id(),
                            questTaskCondition.taskId(),
                            questDetail);
                } else if (result.get()) {
                    satisfied.add(condition);
                }
            } else {
                throw new IllegalStateException(
                        "Unsupported research condition " + condition.getClass().getSimpleName());
            }
        }
        return new ResearchConditionEvaluation(satisfied, unavailable);
    }

    private static void warnOnce(
            ResearchNode node,
            ResearchCondition condition,
            String pattern,
            Object... arguments) {
        // Set.add returns false for a key already present, so a repeat of the same node and
        // condition stays silent even if the message would differ.
        if (WARNED.add(node.id() + "|" + condition)) {
            Data_Energistics.LOGGER.warn(pattern, arguments);
        }
    }
}
