// Stand-in for FTB Chunks' RegionMapPanel: the panel of the large map that draws its regions, and the map it is in.
package dev.ftb.mods.ftbchunks.client.gui;

public class RegionMapPanel {
    final LargeMapScreen largeMap;

    public RegionMapPanel(LargeMapScreen panel) {
        this.largeMap = panel;
    }
}
