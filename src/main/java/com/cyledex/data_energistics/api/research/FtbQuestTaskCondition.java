/*
 * Research condition on a quest task id, with an optional quest location; a task id of zero or
 * below throws IllegalArgumentException at construction.
 */
package com.cyledex.data_energistics.api.research;

import net.minecraft.resources.ResourceLocation;

import org.jspecify.annotations.Nullable;

public record FtbQuestTaskCondition(long taskId, @Nullable ResourceLocation quest) implements ResearchCondition {
    public FtbQuestTaskCondition {
        if (taskId <= 0L) throw new IllegalArgumentException("FTB Quests task IDs must be positive");
    }
}
