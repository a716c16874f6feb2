// Stand-in for Minecraft's ScoreAccess: read and write access to one holder's score in one objective.
package net.minecraft.world.scores;

public interface ScoreAccess {
    int get();

    void set(int value);

    default int add(int amount) {
        int value = get() + amount;
        set(value);
        return value;
    }

    default int increment() {
        return add(1);
    }
}
