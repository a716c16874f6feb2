/*
 * Derives the research screen's panel rectangles from the viewport size: a margin, a controls
 * column on the right, and a workspace. The workspace puts the graph and sidebar side by side when
 * it is at least 560 wide; otherwise both span the whole workspace. For example, a width of 900
 * gives margin 8, controls 128 at x 764, workspace 748, sidebar 249 at x 507, and graph 491.
 */
package com.cyledex.data_energistics.common.gui.research;

record ResearchStationLayout(int width, int height, int margin, boolean wide,
                             int bodyTop, int bodyHeight, int graphWidth,
                             int sidebarLeft, int sidebarWidth,
                             int controlsLeft, int controlsWidth) {
    private static final int PANEL_GAP = 8;

    static ResearchStationLayout forViewport(int width, int height) {
        if (width < 1 || height < 1) {
            throw new IllegalArgumentException("Research viewport must have positive dimensions");
        }
        // The margin is a sixteenth of the shorter side, capped at 8; for example 400x240 gives
        // 15, which becomes 8.
        var margin = Math.clamp(Math.min(width, height) / 16, 0, 8);
        var availableWidth = Math.max(1, width - margin * 2);
        // The controls take a fifth of the available width, kept between 104 and 128, but never
        // more than the available width.
        var controlsWidth = Math.min(availableWidth, Math.clamp(availableWidth / 5, 104, 128));
        var controlsLeft = width - margin - controlsWidth;
        var workspaceWidth = Math.max(1, controlsLeft - margin - PANEL_GAP);
        var wide = workspaceWidth >= 560;
        // The body starts 26 units below the top margin, leaving a header strip above it.
        var bodyTop = margin + 26;
        var bodyHeight = Math.max(1, height - margin - bodyTop);
        var sidebarWidth = wide ? Math.min(300, workspaceWidth / 3) : workspaceWidth;
        var sidebarLeft = margin + workspaceWidth - sidebarWidth;
        var graphWidth = wide ? Math.max(1, sidebarLeft - margin - PANEL_GAP) : workspaceWidth;
        return new ResearchStationLayout(width, height, margin, wide, bodyTop, bodyHeight,
                graphWidth, sidebarLeft, sidebarWidth, controlsLeft, controlsWidth);
    }

    /**
     * Repeats the workspace formula from forViewport, since the record does not store the
     * workspace width.
     */
    int workspaceWidth() {
        return Math.max(1, controlsLeft - margin - PANEL_GAP);
    }
}
