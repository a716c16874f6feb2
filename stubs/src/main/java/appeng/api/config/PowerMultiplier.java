// Stand-in for AE2's PowerMultiplier: ONE leaves an energy amount as it is; CONFIG scales it by the configured usage
// multiplier (1 by default).
package appeng.api.config;

public enum PowerMultiplier {
    ONE,
    CONFIG;

    public double multiplier = 1.0;

    public double multiply(double power) {
        return power * multiplier;
    }

    public double divide(double power) {
        return power / multiplier;
    }
}
