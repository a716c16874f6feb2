// Stand-in for AE2's Actionable: whether an operation only asks (SIMULATE) or is carried out (MODULATE).
package appeng.api.config;

public enum Actionable {
    MODULATE,
    SIMULATE;

    public boolean isSimulate() {
        return this == SIMULATE;
    }
}
