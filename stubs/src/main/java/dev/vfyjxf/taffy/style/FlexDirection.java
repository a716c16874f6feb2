// Stand-in for Taffy's FlexDirection (the flex layout LDLib2 uses); nothing is laid out.
package dev.vfyjxf.taffy.style;

/**
 * Only two directions here, while Taffy, which follows CSS flexbox, also has the reversed row and
 * column.
 */
public enum FlexDirection {
    ROW, COLUMN
}
