/*
 * Assigns draw layers to screen areas, added in order, so overlapping items stack, using a uniform
 * 32-pixel grid to find candidates. Each cell lists the entries touching it and the highest text
 * and rectangle layers it holds, which lets add skip cells that cannot raise the layer. clear
 * resets the pooled cells without freeing them. clear must run before a new set of areas, or
 * earlier entries keep raising layers.
 */
package com.cyledex.data_energistics.client.hud.weapon_platform.rendering;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

final class TacticalOverlapLayers {
    private static final int CELL_SIZE = 32;
    private final Long2ObjectOpenHashMap<Cell> cells = new Long2ObjectOpenHashMap<>();
    private final ObjectArrayList<Cell> cellPool = new ObjectArrayList<>();
    private final ObjectArrayList<Entry> entries = new ObjectArrayList<>();
    private final IntArrayList visited = new IntArrayList();
    private int usedCells;

    // Returns the lowest layer above every overlapping entry; rectangles only stack over text.
    int add(Area area, boolean text) {
        // Floor maps negative positions to negative cells; an area spanning 0 to 40 covers cells 0
        // and 1.
        int minimumX = (int) Math.floor(area.left() / (float) CELL_SIZE);
        int minimumY = (int) Math.floor(area.top() / (float) CELL_SIZE);
        int maximumX = (int) Math.floor(area.right() / (float) CELL_SIZE);
        int maximumY = (int) Math.floor(area.bottom() / (float) CELL_SIZE);
        int layer = 0;
        // A stamp unique to this call marks entries already tested, so an entry spanning several
        // cells is checked once. visited stays the same length as entries.
        int stamp = entries.size() + 1;
        for (int x = minimumX; x <= maximumX; x++) for (int y = minimumY; y <= maximumY; y++) {
            // x goes in the high 32 bits and y in the low 32, masked to avoid sign extension.
            var cell = cells.get(((long) x << Integer.SIZE) | (y & 0xffffffffL));
            if (cell == null) continue;
            // The highest layer this cell could force. Its rectangles give rectangleLayer to a new
            // rectangle and one more to text; its text always gives one more.
            int limit = Math.max(cell.rectangleLayer + (text ? 1 : 0), cell.textLayer < 0
                    ? -1 : cell.textLayer + 1);
            if (layer >= limit) continue;
            for (int cursor = cell.members.size() - 1; cursor >= 0 && layer < limit; cursor--) {
                int index = cell.members.getInt(cursor);
                if (visited.getInt(index) == stamp) continue;
                visited.set(index, stamp);
                var previous = entries.get(index);
                if (area.intersects(previous.area())) {
                    // Example: text on layer 0 makes an overlapping rectangle layer 1. A second
                    // rectangle overlapping both also gets 1, since a rectangle over a rectangle
                    // adds nothing.
                    layer = Math.max(layer, previous.layer() + (!text && !previous.text() ? 0 : 1));
                }
            }
        }

        int index = entries.size();
        entries.add(new Entry(area, layer, text));
        visited.add(0);
        for (int x = minimumX; x <= maximumX; x++) for (int y = minimumY; y <= maximumY; y++) {
            var key = ((long) x << Integer.SIZE) | (y & 0xffffffffL);
            var cell = cells.get(key);
            if (cell == null) {
                // Pooled cells are reused and their members and layers reset; a new cell is
                // created only when the pool is exhausted.
                if (usedCells == cellPool.size()) cellPool.add(new Cell());
                cell = cellPool.get(usedCells++);
                cell.members.clear();
                cell.textLayer = -1;
                cell.rectangleLayer = -1;
                cells.put(key, cell);
            }
            cell.members.add(index);
            if (text) cell.textLayer = Math.max(cell.textLayer, layer);
            else cell.rectangleLayer = Math.max(cell.rectangleLayer, layer);
        }
        return layer;
    }

    void clear() {
        cells.clear();
        entries.clear();
        visited.clear();
        usedCells = 0;
    }

    private static final class Cell {
        private final IntArrayList members = new IntArrayList();
        private int rectangleLayer = -1;
        private int textLayer = -1;
    }

    private record Entry(Area area, int layer, boolean text) {}

    record Area(float left, float top, float right, float bottom) {
        boolean intersects(Area other) {
            // The comparisons are strict, so areas that only share an edge do not overlap.
            return left < other.right && right > other.left && top < other.bottom && bottom > other.top;
        }
    }
}
