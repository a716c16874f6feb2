/*
 * Places the upload panel in screen pixels. fromPercent turns a saved fractional position into a
 * rectangle inside the free room. findBestBounds tries the spot right of the anchor, then the spot
 * left of it, clamps both inside the margins and scores each by its total overlap area with the
 * occupied rectangles.
 */
package com.cyledex.data_energistics.client.screen.patternencoding;

import it.unimi.dsi.fastutil.objects.ObjectList;

import net.minecraft.client.renderer.Rect2i;

import org.jspecify.annotations.NullMarked;

/**
 * Where the upload panel opens on the encoding terminal's screen.
 */
@NullMarked
final class PatternEncodingPreviewPlacement {
    private PatternEncodingPreviewPlacement() {
    }

    /** A saved place: each fraction is taken of the room left beside the panel (0 left or top, 1 right or bottom). */
    static Rect2i fromPercent(float xPercent, float yPercent, int width, int height, int screenWidth, int screenHeight) {
        // The fraction scales the slack, not the screen, so 1 puts the panel flush with the far
        // edge: x 0.5, screen 400 and width 100 give round(0.5 * 300) = 150. A panel wider than
        // the screen has slack 0 and sits at 0.
        return new Rect2i(Math.round(xPercent * Math.max(0, screenWidth - width)),
                Math.round(yPercent * Math.max(0, screenHeight - height)), width, height);
    }

    /**
     * The panel goes beside the anchor, right of it first, then left, at the preferred height moved by yOffset, kept
     * margin away from the screen's edges. The first place that overlaps nothing occupied wins; when every one
     * overlaps, the one overlapping least.
     */
    static Rect2i findBestBounds(Rect2i anchor, int width, int height, int preferredY, int gap, int yOffset, int margin,
            int screenWidth, int screenHeight, ObjectList<Rect2i> occupied) {
        // The upper bound never drops below margin, so a panel taller than the room pins to the
        // top margin instead of making clamp throw for min above max.
        int y = Math.clamp(preferredY + yOffset, margin, Math.max(margin, screenHeight - height - margin));
        int maximumX = Math.max(margin, screenWidth - width - margin);
        Rect2i best = null;
        long bestOverlap = Long.MAX_VALUE;
        for (int x : new int[] {anchor.getX() + anchor.getWidth() + gap, anchor.getX() - gap - width}) {
            var candidate = new Rect2i(Math.clamp(x, margin, maximumX), y, width, height);
            long overlap = 0;
            for (var area : occupied) {
                // Intersection areas are summed in long. A candidate at x 10..110 and an area at
                // 60..160 overlap 50 wide, and a zero on either axis adds nothing.
                overlap += (long) Math.max(0, Math.min(candidate.getX() + width, area.getX() + area.getWidth()) - Math.max(candidate.getX(), area.getX()))
                        * Math.max(0, Math.min(y + height, area.getY() + area.getHeight()) - Math.max(y, area.getY()));
            }
            if (overlap == 0) return candidate;
            if (overlap < bestOverlap) {
                best = candidate;
                bestOverlap = overlap;
            }
        }
        return best;
    }
}
