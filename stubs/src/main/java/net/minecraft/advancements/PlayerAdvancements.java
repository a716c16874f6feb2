// Stand-in for Minecraft's PlayerAdvancements: one player's progress on each advancement. The
// stand-in's advancements have one criterion each, so awarding any criterion completes them.
package net.minecraft.advancements;

import java.util.HashMap;
import java.util.Map;

public class PlayerAdvancements {
    private final Map<AdvancementHolder, AdvancementProgress> progress = new HashMap<>();

    public AdvancementProgress getOrStartProgress(AdvancementHolder advancement) {
        return progress.computeIfAbsent(advancement, ignored -> new AdvancementProgress());
    }

    public boolean award(AdvancementHolder advancement, String criterion) {
        AdvancementProgress entry = getOrStartProgress(advancement);
        boolean wasDone = entry.isDone();
        entry.grant();
        return !wasDone;
    }
}
