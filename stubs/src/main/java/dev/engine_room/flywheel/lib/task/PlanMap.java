// Stand-in for Flywheel's PlanMap: the plans kept per key (per visual), run together as one plan.
package dev.engine_room.flywheel.lib.task;

import dev.engine_room.flywheel.api.task.Plan;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PlanMap<K, C> implements Plan<C> {
    private final Map<K, List<Plan<C>>> plans = new LinkedHashMap<>();

    public void add(K key, Plan<C> plan) {
        plans.computeIfAbsent(key, unused -> new ArrayList<>()).add(plan);
    }

    @Override
    public void execute(C context) {
        plans.values().forEach(list -> list.forEach(plan -> plan.execute(context)));
    }
}
