// Stand-in for GuideME's GuiSprite: a sprite of the GUI atlas, by id.
package guideme.render;

import net.minecraft.resources.ResourceLocation;

public record GuiSprite(ResourceLocation id) {
}
