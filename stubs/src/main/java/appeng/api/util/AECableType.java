// Stand-in for AE2's AECableType: how a cable connects to a side.
package appeng.api.util;

public enum AECableType {
    NONE,
    GLASS,
    COVERED,
    SMART,
    DENSE_COVERED,
    DENSE_SMART
}
