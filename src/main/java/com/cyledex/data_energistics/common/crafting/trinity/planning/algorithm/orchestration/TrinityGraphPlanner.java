package com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.orchestration;

/** A planner of crafting graphs; TrinityGraphPlanningPipeline names its stages. */
public interface TrinityGraphPlanner {
}
