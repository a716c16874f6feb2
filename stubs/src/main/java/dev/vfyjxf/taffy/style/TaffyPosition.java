// Stand-in for Taffy's position type: in the flow of the parent, or placed by offsets.
package dev.vfyjxf.taffy.style;

public enum TaffyPosition {
    RELATIVE,
    ABSOLUTE
}
