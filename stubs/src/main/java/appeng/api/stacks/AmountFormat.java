// Stand-in for AE2's AmountFormat: how an amount is written, in full or shortened to fit a slot.
package appeng.api.stacks;

public enum AmountFormat {
    FULL,
    SLOT
}
