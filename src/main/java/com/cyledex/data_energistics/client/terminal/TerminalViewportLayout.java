/*
 * Computes a terminal window's pixel geometry from the screen size, a fractional position and a
 * requested size. The result covers the clamped window size, the grid's columns and rows, the
 * number of pinned top rows, the remaining scroll height and the grid cells that stay usable.
 * resize keeps the current origin. The instance methods turn an entry count into the scroll range
 * that clampOffset enforces.
 */
package com.cyledex.data_energistics.client.terminal;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectImmutableList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import org.jspecify.annotations.NullMarked;

/**
 * Deterministic terminal viewport geometry.
 *
 * <p>Storage grid cells that overlap the reserved operation-panel rectangle are left out unless
 * the terminal is folded.</p>
 */
@NullMarked
public record TerminalViewportLayout(
        int x,
        int y,
        int width,
        int height,
        int columns,
        int rows,
        int scrollHeight,
        int pinnedRows,
        int operationWidth,
        ObjectList<Cell> cells
) {
    public static final int CELL_SIZE = 18;
    public static final int ENTRY_SIZE = 14;
    public static final int ENTRY_EXCLUSION_MARGIN = 4;
    public static final int STORAGE_LEFT = 16;
    public static final int STORAGE_TOP = 18;

    public static final int TAB_WIDTH = 12;
    public static final int OPERATION_WIDTH = 108;
    public static final int OPERATION_HEIGHT = 58;
    public static final int PROCESSING_WIDTH = 124;
    public static final int STONECUTTING_WIDTH = 124;
    public static final int ENCODING_WIDTH = 24;

    /**
     * Lets a width up to 2 pixels short of a whole extra column still gain that column.
     */
    private static final int COLUMN_FIT_TOLERANCE = 2;
    private static final int FRAME_WIDTH = 52;
    private static final int FRAME_HEIGHT = 20;
    public static final int MIN_WIDTH = 176;
    private static final int MIN_HEIGHT = 112;

    public record Cell(int column, int row) {}

    public static TerminalViewportLayout compute(int availableWidth, int availableHeight, float xPercent,
            float yPercent, int requestedWidth, int requestedHeight, boolean expanded, boolean folded,
            int operationWidth, int availablePinRows, int maximumPinnedEntries) {
        // The width is at least 176 and at most the available width capped at 412; if less than
        // 176 is available, the minimum wins. Example: a request of 500 on a 300-wide screen gives
        // 300.
        int actualWidth = Math.clamp(requestedWidth, MIN_WIDTH, Math.clamp(availableWidth, MIN_WIDTH, 412));
        int actualHeight = Math.clamp(requestedHeight, MIN_HEIGHT, Math.clamp(availableHeight, MIN_HEIGHT, 380));
        // Example: width 176 gives (176 - 52 + 2) / 18 = 7 columns; never fewer than 6.
        int columns = Math.max(6, (actualWidth - FRAME_WIDTH + COLUMN_FIT_TOLERANCE) / CELL_SIZE);
        int rows = Math.max(1, (actualHeight - FRAME_HEIGHT) / CELL_SIZE);
        int operationLeft = actualWidth - TAB_WIDTH - operationWidth + 1;
        int operationTop = actualHeight - OPERATION_HEIGHT - 2;
        // Folded, the scroll region spans the whole inner height; otherwise it stops at the panel
        // top. Example at height 168, unfolded: 108 - 18 = 90.
        int rawScrollHeight = folded ? actualHeight - FRAME_HEIGHT : operationTop - STORAGE_TOP;
        // Ceiling division over the columns, so 10 pinned entries across 7 columns need 2 rows on
        // top of availablePinRows.
        int desiredRows = availablePinRows + (maximumPinnedEntries + columns - 1) / columns;
        // One row of the scroll region always stays unpinned; 90 pixels allow at most 90 / 18 - 1
        // = 4 pinned rows.
        int actualPinnedRows = Math.clamp(rawScrollHeight / CELL_SIZE - 1, 0, desiredRows);
        var cells = new ObjectArrayList<Cell>();
        for (int fullRow = actualPinnedRows; fullRow < rows; fullRow++) {
            for (int column = 0; column < columns; column++) {
                int cellLeft = STORAGE_LEFT + column * CELL_SIZE;
                int cellTop = STORAGE_TOP + fullRow * CELL_SIZE;
                // The panel is widened by one pixel on each side. At 176 by 168 the panel starts
                // at x 57 and y 108. A cell at column 3 in row 5 (left 70, top 108) is dropped,
                // while row 4, whose bottom edge is 108, is kept.
                boolean overlapsOperation = !folded && cellLeft + CELL_SIZE > operationLeft - 1
                        && cellLeft < operationLeft + operationWidth + 1
                        && cellTop + CELL_SIZE > operationTop
                        && cellTop < operationTop + OPERATION_HEIGHT;
                if (!overlapsOperation) cells.add(new Cell(column, fullRow));
            }
        }
        // A collapsed terminal occupies its entry button, a 14-pixel square.
        int visibleWidth = expanded ? actualWidth : ENTRY_SIZE;
        int visibleHeight = expanded ? actualHeight : ENTRY_SIZE;
        // The fraction applies to the free space, so 0 means the left edge and 1 the right edge.
        // Example: 0.5 on a 400-wide screen with a 176-wide window gives round(0.5 * 224) = 112.
        int left = Math.round(Math.clamp(xPercent, 0, 1) * Math.max(0, availableWidth - visibleWidth));
        int top = Math.round(Math.clamp(yPercent, 0, 1) * Math.max(0, availableHeight - visibleHeight));
        return new TerminalViewportLayout(left, top, actualWidth, actualHeight, columns, rows,
                rawScrollHeight - actualPinnedRows * CELL_SIZE, actualPinnedRows, operationWidth,
                new ObjectImmutableList<>(cells));
    }

    public TerminalViewportLayout resize(int availableWidth, int availableHeight, int requestedWidth,
            int requestedHeight, boolean folded, int operationWidth, int availablePinRows,
            int maximumPinnedEntries) {
        // A position fraction of 0 keeps this layout's own x and y, and only the space right of
        // and below that origin counts as available.
        var resized = compute(availableWidth - x, availableHeight - y, 0, 0, requestedWidth, requestedHeight,
                true, folded, operationWidth, availablePinRows, maximumPinnedEntries);
        return new TerminalViewportLayout(x, y, resized.width, resized.height, resized.columns, resized.rows,
                resized.scrollHeight, resized.pinnedRows, resized.operationWidth, resized.cells);
    }

    public int maximumPinnedRows() {
        return Math.max(0, (scrollHeight + pinnedRows * CELL_SIZE) / CELL_SIZE - 1);
    }

    public int cellCount() {
        return cells.size();
    }

    public int operationLeft() {
        return width - TAB_WIDTH - operationWidth + 1;
    }

    public int operationTop() {
        return height - OPERATION_HEIGHT - 2;
    }

    public int storageWidth() {
        return columns * CELL_SIZE;
    }

    public int storageHeight() {
        return rows * CELL_SIZE;
    }

    public int maximumFirstRow(int entrySlots) {
        // Long arithmetic keeps the subtraction from overflowing. Example: 100 entries, 50 cells
        // and 7 columns leave 50 extra entries, which need (50 + 6) / 7 = 8 rows.
        int scrolledSlots = (int) Math.max(0, (long) entrySlots - cellCount());
        return (int) ((scrolledSlots + columns - 1L) / columns);
    }

    public int clampOffset(int offset, int entrySlots) {
        // Rounds down to a row start and keeps the row between 0 and maximumFirstRow. Example:
        // offset 30 with 7 columns becomes row 4, which is offset 28.
        return Math.clamp(offset / columns, 0, maximumFirstRow(entrySlots)) * columns;
    }
}
