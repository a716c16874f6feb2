// Stand-in for Minecraft's AdvancementProgress: whether one player has done one advancement.
package net.minecraft.advancements;

public class AdvancementProgress {
    private boolean done;

    public boolean isDone() {
        return done;
    }

    void grant() {
        done = true;
    }
}
