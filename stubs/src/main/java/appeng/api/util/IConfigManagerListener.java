// Stand-in for AE2's IConfigManagerListener: told when a setting of a config manager changes.
package appeng.api.util;

@FunctionalInterface
public interface IConfigManagerListener {
    /**
     * The setting is typed Object here; in AE2 it is Setting<?>.
     */
    void onSettingChanged(IConfigManager manager, Object setting);
}
