// Stand-in for GuideME's TextTooltip: a tooltip of text lines.
package guideme.document.interaction;

import java.util.List;

import net.minecraft.network.chat.Component;

public record TextTooltip(List<Component> lines) implements GuideTooltip {
}
