// Stand-in for Taffy's TaffyPosition (the flex layout LDLib2 uses); nothing is laid out.
package dev.vfyjxf.taffy.style;

public enum TaffyPosition {
    RELATIVE, ABSOLUTE
}
