// Stand-in for AE2's PowerMultiplier: converts AE amounts before they are drawn; ONE leaves them as they are.
package appeng.api.config;

public enum PowerMultiplier {
    /**
     * CONFIG is fixed at 1 here; AE2 reads it from config.
     */
    ONE(1), CONFIG(1);

    public final double multiplier;

    PowerMultiplier(double multiplier) {
        this.multiplier = multiplier;
    }

    public double multiply(double in) {
        return in * multiplier;
    }

    public double divide(double in) {
        return in / multiplier;
    }
}
