// Stand-in for AE2's IConfigManager: a host's settings (a terminal's sort order and view); the stand-in keeps none.
package appeng.api.util;

public interface IConfigManager {
}
