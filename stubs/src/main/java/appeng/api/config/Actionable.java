// Stand-in for AE2's Actionable: whether an operation only simulates or really takes place.
package appeng.api.config;

public enum Actionable {
    MODULATE,
    SIMULATE
}
