// Stand-in for FTB Quests' Task: one task of a quest, by id.
package dev.ftb.mods.ftbquests.quest.task;

public class Task {
    private final long id;

    public Task(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public boolean isValid() {
        return true;
    }
}
