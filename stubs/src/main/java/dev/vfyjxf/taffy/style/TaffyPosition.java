// Stand-in for Taffy's position type (LDLib2's layout engine): laid out in flow, or placed by offsets.
package dev.vfyjxf.taffy.style;

public enum TaffyPosition {
    RELATIVE,
    ABSOLUTE
}
