// Stand-in for AE2's SettingsFrom: where settings come from or go to, a memory card or the dismantled block's item.
package appeng.util;

public enum SettingsFrom {
    MEMORY_CARD,
    DISMANTLE_ITEM
}
