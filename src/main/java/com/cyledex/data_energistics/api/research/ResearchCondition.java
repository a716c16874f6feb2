/*
 * Closed set of research conditions: only the advancement and quest task records implement it.
 */
package com.cyledex.data_energistics.api.research;

public sealed interface ResearchCondition permits AdvancementResearchCondition, FtbQuestTaskCondition {
}
