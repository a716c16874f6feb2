// Stand-in for AE2's SlotPosition: where a screen style puts the slots of one role (offsets from the screen's edges).
package appeng.client.gui.style;

import org.jspecify.annotations.Nullable;

public class SlotPosition {
    private @Nullable Integer left;
    private @Nullable Integer top;

    public @Nullable Integer getLeft() {
        return left;
    }

    public void setLeft(@Nullable Integer left) {
        this.left = left;
    }

    public @Nullable Integer getTop() {
        return top;
    }

    public void setTop(@Nullable Integer top) {
        this.top = top;
    }
}
