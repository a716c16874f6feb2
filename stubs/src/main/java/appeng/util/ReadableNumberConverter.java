// Stand-in for AE2's ReadableNumberConverter: an amount in at most width characters, with k, M, G, ... past that.
package appeng.util;

public final class ReadableNumberConverter {
    private static final String UNITS = "kMGTPE";

    private ReadableNumberConverter() {
    }

    public static String format(long number, int width) {
        String plain = Long.toString(number);
        if (plain.length() <= width) return plain;
        double value = number;
        int unit = -1;
        String text;
        do {
            value /= 1000;
            unit++;
            text = (long) value + String.valueOf(UNITS.charAt(unit));
        } while (text.length() > width && unit < UNITS.length() - 1);
        return text;
    }
}
