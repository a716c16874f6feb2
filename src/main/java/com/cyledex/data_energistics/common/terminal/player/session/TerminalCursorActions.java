/*
 * Returns true for the nine listed terminal action names that use the cursor, and false for any
 * other name.
 */
package com.cyledex.data_energistics.common.terminal.player.session;

public final class TerminalCursorActions {
    private TerminalCursorActions() {}

    public static boolean usesCursor(String action) {
        return switch (action) {
            case "storage", "blank_pattern", "slot", "slot_drag", "ghost", "pin", "result", "cut", "stow" -> true;
            default -> false;
        };
    }
}
