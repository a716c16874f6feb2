// Stand-in for AE2's PlacementStrategy: puts resources of a key into the world in front of a machine.
package appeng.api.behaviors;

import appeng.api.config.Actionable;
import appeng.api.stacks.AEKey;

public interface PlacementStrategy {
    /** Forgets that the last attempt was blocked, so the next one tries again. */
    void clearBlocked();

    /** Answers the amount that was (or would be) placed. */
    long placeInWorld(AEKey what, long amount, Actionable type, boolean placeAsEntity);
}
