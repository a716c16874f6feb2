/*
 * Reduces text to a comparison form by stripping formatting codes, decomposing, removing combining
 * marks, recomposing and lower-casing with the root locale. Matching is substring containment of
 * the normalized text. The query is normalized once by the caller, while the text is normalized
 * again on each match call.
 */
package com.cyledex.data_energistics.util;

import java.text.Normalizer;
import java.util.Locale;
import java.util.regex.Pattern;

import org.jspecify.annotations.NullMarked;

/**
 * Loose text matching for search boxes: case, accents and formatting codes are ignored.
 */
@NullMarked
public final class TextSearch {
    /** A section sign and the code character after it, as in "§a". */
    private static final Pattern FORMATTING_CODE = Pattern.compile("§.?", Pattern.DOTALL);
    /**
     * Matches runs of Unicode marks, such as the acute accent that NFKD splits off É.
     */
    private static final Pattern COMBINING_MARKS = Pattern.compile("\\p{M}+");

    private TextSearch() {
    }

    /**
     * Drops formatting codes and accents, folds compatibility forms such as full-width letters and
     * lower-cases, so "§eÉclair" and "ｅｃｌａｉｒ" both give "eclair".
     */
    public static String normalize(String text) {
        // Runs before decomposition; the optional character also lets a lone trailing section sign
        // be removed, and DOTALL lets a newline count as the code character.
        var plain = FORMATTING_CODE.matcher(text).replaceAll("");
        var decomposed = Normalizer.normalize(plain, Normalizer.Form.NFKD);
        var stripped = COMBINING_MARKS.matcher(decomposed).replaceAll("");
        // Recomposing joins decomposed Hangul back into syllables.
        return Normalizer.normalize(stripped, Normalizer.Form.NFC).toLowerCase(Locale.ROOT);
    }

    /**
     * True when the normalized text contains the query, which must already be normalized. An
     * empty query matches any text.
     */
    public static boolean matchesNormalized(String text, String normalizedQuery) {
        // Testing the empty query first avoids normalizing text that matches anyway.
        return normalizedQuery.isEmpty() || normalize(text).contains(normalizedQuery);
    }
}
