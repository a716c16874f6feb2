// Stand-in for AE2's Actionable: whether a storage or energy operation is carried out or only simulated.
package appeng.api.config;

public enum Actionable {
    MODULATE, SIMULATE;

    public static Actionable ofSimulate(boolean simulate) {
        return simulate ? SIMULATE : MODULATE;
    }
}
