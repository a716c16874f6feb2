// Stand-in for AE2's IPatternTerminalLogicHost: a terminal that encodes patterns through its PatternEncodingLogic.
package appeng.helpers;

import appeng.api.storage.ITerminalHost;
import appeng.parts.encoding.PatternEncodingLogic;

import net.minecraft.world.level.Level;

public interface IPatternTerminalLogicHost extends ITerminalHost {
    PatternEncodingLogic getLogic();

    /** Stand-in: a default so the hosts that only hand out their logic stay lambdas. */
    default Level getLevel() {
        throw new UnsupportedOperationException("This encoding host has no level");
    }

    /**
     * This does nothing in this stub; in AE2 each host implements it to save its changes.
     */
    default void markForSave() {
    }
}
