// Stand-in for GuideME's AlignItems: how a box aligns its children across its direction.
package guideme.document.block;

public enum AlignItems {
    START,
    CENTER,
    END
}
