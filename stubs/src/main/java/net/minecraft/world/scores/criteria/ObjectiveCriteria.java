// Stand-in for Minecraft's ObjectiveCriteria: what an objective's scores count.
package net.minecraft.world.scores.criteria;

public class ObjectiveCriteria {
    public static final ObjectiveCriteria DEATH_COUNT = new ObjectiveCriteria("deathCount");

    private final String name;

    public ObjectiveCriteria(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
