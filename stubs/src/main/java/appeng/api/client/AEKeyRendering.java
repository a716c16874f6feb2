// Stand-in for AE2's AEKeyRendering: client-side rendering and tooltips of AE keys. Draws nothing; the tooltip is the
// key's display name.
package appeng.api.client;

import appeng.api.stacks.AEKey;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class AEKeyRendering {
    private AEKeyRendering() {
    }

    public static void drawInGui(Minecraft minecraft, GuiGraphics guiGraphics, int x, int y, AEKey what) {
    }

    public static List<Component> getTooltip(AEKey what) {
        return List.of(what.getDisplayName());
    }
}
