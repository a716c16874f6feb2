// Stand-in for AE2's SettingsFrom: why a block's settings are exported (a memory card, or dismantling the block).
package appeng.util;

public enum SettingsFrom {
    MEMORY_CARD,
    DISMANTLE_ITEM
}
