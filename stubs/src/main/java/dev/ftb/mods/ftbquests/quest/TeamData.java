// Stand-in for FTB Quests' TeamData: which tasks one team has completed.
package dev.ftb.mods.ftbquests.quest;

import dev.ftb.mods.ftbquests.quest.task.Task;

import java.util.HashSet;
import java.util.Set;

public class TeamData {
    private final Set<Long> completed = new HashSet<>();

    public boolean isCompleted(Task task) {
        return completed.contains(task.getId());
    }

    /** Stand-in only: what finishing the task does. */
    public void complete(Task task) {
        completed.add(task.getId());
    }
}
