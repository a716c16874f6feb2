// Stand-in for AE2's PickupSink: where a pickup strategy puts what it picks up.
package appeng.api.behaviors;

import appeng.api.config.Actionable;
import appeng.api.stacks.AEKey;

@FunctionalInterface
public interface PickupSink {
    long insert(AEKey what, long amount, Actionable mode);
}
