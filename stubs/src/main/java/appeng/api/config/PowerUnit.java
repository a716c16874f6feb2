// Stand-in for AE2's PowerUnit: AE and Forge Energy, with AE2's conversion ratio (2 FE make 1 AE).
package appeng.api.config;

public enum PowerUnit {
    AE(1.0),
    FE(0.5);

    /** Worth of one unit in AE. */
    private final double conversionRatio;

    PowerUnit(double conversionRatio) {
        this.conversionRatio = conversionRatio;
    }

    public double convertTo(PowerUnit target, double value) {
        return value * conversionRatio / target.conversionRatio;
    }
}
