// Stand-in for Taffy's TaffyDisplay (the flex layout LDLib2 uses); nothing is laid out.
package dev.vfyjxf.taffy.style;

public enum TaffyDisplay {
    FLEX, NONE
}
