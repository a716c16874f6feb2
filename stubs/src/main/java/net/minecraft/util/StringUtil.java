// Stand-in for Minecraft's StringUtil: blank checks and the filter that drops characters chat does not allow.
package net.minecraft.util;

import org.jspecify.annotations.Nullable;

public final class StringUtil {
    private StringUtil() {
    }

    public static boolean isBlank(@Nullable String string) {
        return string == null || string.isBlank();
    }

    /** Drops the section sign, control characters and DEL. */
    public static String filterText(String text) {
        StringBuilder filtered = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c != 167 && c >= ' ' && c != 127) {
                filtered.append(c);
            }
        }
        return filtered.toString();
    }
}
