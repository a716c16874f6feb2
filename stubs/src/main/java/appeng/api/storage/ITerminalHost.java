// Stand-in for AE2's ITerminalHost: what an ME terminal menu is opened on (a part or an item).
package appeng.api.storage;

public interface ITerminalHost {
}
