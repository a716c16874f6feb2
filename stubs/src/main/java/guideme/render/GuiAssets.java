// Stand-in for GuideME's GuiAssets: the GUI sprites guide pages use.
package guideme.render;

import net.minecraft.resources.ResourceLocation;

public final class GuiAssets {
    public static final GuiSprite ARROW = new GuiSprite(ResourceLocation.fromNamespaceAndPath("guideme", "arrow"));

    private GuiAssets() {
    }
}
