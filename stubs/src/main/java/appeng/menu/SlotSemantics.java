// Stand-in for AE2's SlotSemantics: the slot roles this project names.
package appeng.menu;

public final class SlotSemantics {
    /**
     * AE2 defines many more roles than these.
     */
    public static final SlotSemantic BLANK_PATTERN = new SlotSemantic("BLANK_PATTERN", false, 0);
    public static final SlotSemantic ENCODED_PATTERN = new SlotSemantic("ENCODED_PATTERN", false, 0);
    public static final SlotSemantic MACHINE_INPUT = new SlotSemantic("MACHINE_INPUT", false, 0);
    public static final SlotSemantic PROCESSING_INPUTS = new SlotSemantic("PROCESSING_INPUTS", false, 0);
    public static final SlotSemantic PROCESSING_OUTPUTS = new SlotSemantic("PROCESSING_OUTPUTS", false, 0);
    public static final SlotSemantic UPGRADE = new SlotSemantic("UPGRADE", false, 0);

    private SlotSemantics() {
    }
}
