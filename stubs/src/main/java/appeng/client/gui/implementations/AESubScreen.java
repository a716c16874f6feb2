// Stand-in for AE2's AESubScreen: the back button of a sub-screen (such as the crafting amount screen) that returns to
// the screen it was opened from; going back closes the open screen.
package appeng.client.gui.implementations;

import net.minecraft.client.Minecraft;

public final class AESubScreen {
    private AESubScreen() {
    }

    public static void goBack() {
        Minecraft.getInstance().setScreen(null);
    }
}
