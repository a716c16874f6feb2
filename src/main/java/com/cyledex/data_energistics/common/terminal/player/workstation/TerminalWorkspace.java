/*
 * Lists the workstation pages, each with the id used in requests and saves and its number of
 * physical input slots; the ghost slot counts and encoding support follow from the page.
 */
package com.cyledex.data_energistics.common.terminal.player.workstation;

public enum TerminalWorkspace {
    CRAFTING("crafting", 9),
    PROCESSING("processing", 9),
    SMITHING("smithing", 3),
    STONECUTTING("stonecutting", 1),
    ANVIL("anvil", 2);

    private final String id;
    private final int inputSlots;

    TerminalWorkspace(String id, int inputSlots) {
        this.id = id;
        this.inputSlots = inputSlots;
    }

    public String id() {
        return id;
    }

    public int inputSlots() {
        return inputSlots;
    }

    /**
     * Processing has 81 ghost inputs and 27 outputs; every other page mirrors its physical input
     * count and has 3 outputs.
     */
    public int patternInputSlots() {
        return this == PROCESSING ? 81 : inputSlots;
    }

    public int patternOutputSlots() {
        return this == PROCESSING ? 27 : 3;
    }

    public boolean supportsEncoding() {
        return this != ANVIL;
    }

    /**
     * An unknown id throws instead of falling back to a default page.
     */
    public static TerminalWorkspace byId(String id) {
        for (var workspace : values()) {
            if (workspace.id.equals(id)) {
                return workspace;
            }
        }
        throw new IllegalArgumentException("Unknown terminal workspace: " + id);
    }
}
