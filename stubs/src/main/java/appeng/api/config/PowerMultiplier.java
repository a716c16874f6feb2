// Stand-in for AE2's PowerMultiplier: converts AE power amounts; ONE leaves them as they are.
package appeng.api.config;

public enum PowerMultiplier {
    ONE,
    CONFIG;

    public double multiplier = 1.0;

    public double multiply(double in) {
        return in * multiplier;
    }

    public double divide(double in) {
        return in / multiplier;
    }
}
