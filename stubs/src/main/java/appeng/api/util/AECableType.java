// Stand-in for AE2's AECableType: the kind of cable that connects to a side.
package appeng.api.util;

public enum AECableType {
    NONE,
    GLASS,
    COVERED,
    SMART,
    DENSE_COVERED,
    DENSE_SMART
}
