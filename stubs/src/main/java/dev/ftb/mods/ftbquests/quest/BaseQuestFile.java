// Stand-in for FTB Quests' BaseQuestFile: the loaded quest book: tasks by id and each team's progress.
package dev.ftb.mods.ftbquests.quest;

import dev.ftb.mods.ftbquests.quest.task.Task;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;

public class BaseQuestFile {
    private final Map<Long, Task> tasks = new HashMap<>();
    private final Map<UUID, TeamData> teamData = new HashMap<>();

    public @Nullable Task getTask(long id) {
        return tasks.get(id);
    }

    public Optional<TeamData> getTeamData(Player player) {
        return Optional.ofNullable(teamData.get(player.getUUID()));
    }

    /** Stand-in only: a task as loading the quest book would add it. */
    public Task addTask(long id) {
        return tasks.computeIfAbsent(id, Task::new);
    }

    /** Stand-in only: the progress data of a player's team. */
    public TeamData teamData(Player player) {
        return teamData.computeIfAbsent(player.getUUID(), ignored -> new TeamData());
    }
}
