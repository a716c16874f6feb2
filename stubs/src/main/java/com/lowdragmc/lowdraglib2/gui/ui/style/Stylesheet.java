// Stand-in for LDLib2's Stylesheet: LSS rules (CSS-like "selectors { property: value; }", with /* */ comments)
// parsed from text. Malformed text is refused; nothing is applied to elements here.
package com.lowdragmc.lowdraglib2.gui.ui.style;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Stylesheet {
    private final List<Rule> rules;
    private String name = "";

    private Stylesheet(List<Rule> rules) {
        this.rules = List.copyOf(rules);
    }

    /** @throws IllegalArgumentException where a rule lacks its braces, a selector or a "property: value" form */
    public static Stylesheet parse(String source) {
        String text = source.replaceAll("(?s)/\\*.*?\\*/", " ");
        List<Rule> rules = new ArrayList<>();
        int position = 0;
        while (!text.substring(position).isBlank()) {
            int open = text.indexOf('{', position);
            int close = text.indexOf('}', position);
            if (open < 0 || close < open || text.indexOf('{', open + 1) >= 0 && text.indexOf('{', open + 1) < close) {
                throw new IllegalArgumentException("Unbalanced braces after offset " + position);
            }
            List<String> selectors = new ArrayList<>();
            for (String selector : text.substring(position, open).split(",")) {
                if (selector.isBlank()) {
                    throw new IllegalArgumentException("Empty selector before offset " + open);
                }
                selectors.add(selector.strip());
            }
            Map<String, String> declarations = new LinkedHashMap<>();
            for (String declaration : text.substring(open + 1, close).split(";")) {
                if (declaration.isBlank()) {
                    continue;
                }
                int colon = declaration.indexOf(':');
                if (colon <= 0 || declaration.substring(colon + 1).isBlank()) {
                    throw new IllegalArgumentException("Expected property: value, got " + declaration.strip());
                }
                declarations.put(declaration.substring(0, colon).strip(), declaration.substring(colon + 1).strip());
            }
            rules.add(new Rule(List.copyOf(selectors), declarations));
            position = close + 1;
        }
        return new Stylesheet(rules);
    }

    public void setName(String name) {
        this.name = name;
    }

    /** One rule: the selectors it applies to and its property values, in file order. */
    private record Rule(List<String> selectors, Map<String, String> declarations) {
    }
}
