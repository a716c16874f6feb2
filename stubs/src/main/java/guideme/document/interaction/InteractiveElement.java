// Stand-in for GuideME's InteractiveElement: a guide element that answers the mouse.
package guideme.document.interaction;

import java.util.Optional;

public interface InteractiveElement {
    default Optional<GuideTooltip> getTooltip(float x, float y) {
        return Optional.empty();
    }
}
