// Stand-in for Draconic Evolution's GuardianFightManager: the chaos guardian encounter, closed when its guardian dies.
package com.brandon3055.draconicevolution.entity.guardian;

public class GuardianFightManager {
    private boolean dragonKilled;

    public void processDragonDeath(DraconicGuardianEntity dragon) {
        dragonKilled = true;
    }

    public boolean isDragonKilled() {
        return dragonKilled;
    }
}
