// Stand-in for Taffy's AlignItems (the flex layout LDLib2 uses); nothing is laid out.
package dev.vfyjxf.taffy.style;

/**
 * Only CENTER and STRETCH here, while Taffy, which follows CSS flexbox, also has start, end and
 * baseline alignment.
 */
public enum AlignItems {
    CENTER, STRETCH
}
