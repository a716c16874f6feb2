/*
 * Compiles a lower-cased search string into a predicate over AE keys. Clauses split on | are
 * alternatives, and whitespace-separated words within a clause must all match, so "iron @ae2|gold"
 * accepts keys matching both iron and @ae2, or gold. Each word becomes a predicate chosen by its
 * first character, and display names, tooltip lines, mod names and matching tags are cached in the
 * instance, so repeated tests against the same keys reuse earlier lookups.
 */
package com.cyledex.data_energistics.client.terminal.search;

import appeng.api.client.AEKeyRendering;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;
import appeng.util.Platform;

import com.cyledex.data_energistics.util.TextSearch;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;
import it.unimi.dsi.fastutil.objects.Reference2ObjectOpenHashMap;

import java.util.Locale;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.tags.TagKey;

import org.jspecify.annotations.NullMarked;

@NullMarked
public final class TerminalSearchQuery implements Predicate<AEKey> {
    /**
     * Outer list is OR, inner list is AND; clauses with no words are never added.
     */
    private final ObjectList<ObjectList<Predicate<AEKey>>> alternatives = new ObjectArrayList<>();
    private final Object2ObjectOpenHashMap<AEKey, String> names = new Object2ObjectOpenHashMap<>();
    private final Object2ObjectOpenHashMap<AEKey, ObjectList<String>> tooltips = new Object2ObjectOpenHashMap<>();
    private final Object2ObjectOpenHashMap<String, String> modNames = new Object2ObjectOpenHashMap<>();

    public TerminalSearchQuery(String query) {
        // The -1 limit keeps trailing empty clauses, which are then skipped because they yield no
        // terms, so "iron|" behaves like "iron".
        for (var clause : query.toLowerCase(Locale.ROOT).split("\\|", -1)) {
            var terms = new ObjectArrayList<Predicate<AEKey>>();
            // Trimming first avoids a leading empty token from the whitespace split; any empty
            // token left is skipped.
            for (var term : clause.trim().split("\\s+")) {
                if (!term.isEmpty()) {
                    terms.add(term(term));
                }
            }
            if (!terms.isEmpty()) {
                alternatives.add(terms);
            }
        }
    }

    @Override
    public boolean test(AEKey key) {
        // A blank query, or one made only of bars and spaces, matches every key.
        if (alternatives.isEmpty()) {
            return true;
        }

        for (var alternative : alternatives) {
            var matches = true;
            for (var term : alternative) {
                if (!term.test(key)) {
                    matches = false;
                    break;
                }
            }
            if (matches) {
                return true;
            }
        }
        return false;
    }

    public String displayName(AEKey key) {
        // Cached so each key's display string is built once per query.
        return names.computeIfAbsent(key, (Function<AEKey, String>) candidate -> candidate.getDisplayName().getString());
    }

    private Predicate<AEKey> term(String term) {
        var operator = term.charAt(0);
        // The prefix is stripped only for the four operator characters; for any other first
        // character the whole word is the operand. The raw operand feeds the id checks, the
        // normalized one the text matches.
        var operand = "@#*$".indexOf(operator) >= 0 ? term.substring(1) : term;
        var normalized = TextSearch.normalize(operand);
        return switch (operator) {
            // Mod search accepts a substring of the mod id or a normalized match on the mod's
            // display name, falling back to the id when no name is found; names are cached per mod
            // id.
            case '@' -> key -> key.getModId().toLowerCase(Locale.ROOT).contains(operand)
                    || TextSearch.matchesNormalized(modNames.computeIfAbsent(key.getModId(),
                            (Function<String, String>) id -> Objects.requireNonNullElse(Platform.getModName(id), id)),
                            normalized);
            case '#' -> tagTerm(operand);
            // Tooltip search tests every tooltip line, with the lines fetched once per key.
            case '$' -> key -> tooltip(key).stream().anyMatch(line -> TextSearch.matchesNormalized(line, normalized));
            // Matches against the registry id only.
            case '*' -> key -> key.getId().toString().toLowerCase(Locale.ROOT).contains(operand);
            // Plain words match either the id or the normalized display name.
            default -> key -> key.getId().toString().toLowerCase(Locale.ROOT).contains(operand)
                    || TextSearch.matchesNormalized(displayName(key), normalized);
        };
    }

    private static Predicate<AEKey> tagTerm(String operand) {
        // Per key type, the tags whose id contains the operand are collected once on first use;
        // each key is then checked against only that shortlist.
        var matchingTags = new Reference2ObjectOpenHashMap<AEKeyType, ObjectList<TagKey<?>>>();
        return key -> {
            var tags = matchingTags.computeIfAbsent(key.getType(),
                    (Function<AEKeyType, ObjectList<TagKey<?>>>) type -> type.getTagNames()
                    .filter(tag -> tag.location().toString().toLowerCase(Locale.ROOT).contains(operand))
                    .collect(ObjectArrayList::new, ObjectArrayList::add, ObjectList::addAll));
            for (var tag : tags) {
                if (key.isTagged(tag)) {
                    return true;
                }
            }
            return false;
        };
    }

    private ObjectList<String> tooltip(AEKey key) {
        return tooltips.computeIfAbsent(key, (Function<AEKey, ObjectList<String>>) candidate -> {
            var lines = new ObjectArrayList<String>();
            for (var line : AEKeyRendering.getTooltip(candidate)) {
                lines.add(line.getString());
            }
            return lines;
        });
    }
}
