// Stand-in for Minecraft's ScoreHolder: one that holds scores, named by its scoreboard name.
package net.minecraft.world.scores;

public interface ScoreHolder {
    String getScoreboardName();
}
