// Stand-in for FTB Chunks' LargeMapScreen: the full-screen map.
package dev.ftb.mods.ftbchunks.client.gui;

import dev.ftb.mods.ftblibrary.ui.BaseScreen;

public class LargeMapScreen extends BaseScreen {
}
