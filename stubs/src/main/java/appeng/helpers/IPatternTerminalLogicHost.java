// Stand-in for AE2's IPatternTerminalLogicHost: a terminal that encodes patterns through its PatternEncodingLogic.
package appeng.helpers;

import appeng.api.storage.ITerminalHost;
import appeng.parts.encoding.PatternEncodingLogic;

public interface IPatternTerminalLogicHost extends ITerminalHost {
    PatternEncodingLogic getLogic();
}
