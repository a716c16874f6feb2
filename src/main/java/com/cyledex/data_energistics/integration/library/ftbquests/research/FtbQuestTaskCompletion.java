/*
 * Looks up, by task id, whether a player's FTB Quests team has completed a quest task.
 */
package com.cyledex.data_energistics.integration.library.ftbquests.research;

import dev.ftb.mods.ftbquests.api.FTBQuestsAPI;
import dev.ftb.mods.ftbquests.quest.BaseQuestFile;
import dev.ftb.mods.ftbquests.quest.task.Task;

import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;

public final class FtbQuestTaskCompletion {
	private FtbQuestTaskCompletion() {
	}

	/**
	 * Empty means the id names no task or an invalid one. A player with no team data gets false.
	 */
	public static Optional<Boolean> completed(ServerPlayer player, long taskId) {
		BaseQuestFile questFile = FTBQuestsAPI.api().getQuestFile(false);
		Task task = questFile.getTask(taskId);
		if (task == null || !task.isValid()) return Optional.empty();
		return Optional.of(questFile.getTeamData(player).map(data -> data.isCompleted(task)).orElse(false));
	}
}
