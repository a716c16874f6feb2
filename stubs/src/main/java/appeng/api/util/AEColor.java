// Stand-in for AE2's AEColor: the colours of cables and paint; only the colour this project names is here.
package appeng.api.util;

public enum AEColor {
    /**
     * Only TRANSPARENT exists here; AE2 also has the sixteen dye colours.
     */
    TRANSPARENT
}
