// Stand-in for JEI's UserInput: one key or mouse input with the mouse position.
package mezz.jei.common.input;

import com.mojang.blaze3d.platform.InputConstants;

public class UserInput {
    private final InputConstants.Key key;
    private final double mouseX;
    private final double mouseY;

    public UserInput(InputConstants.Key key, double mouseX, double mouseY) {
        this.key = key;
        this.mouseX = mouseX;
        this.mouseY = mouseY;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    public double getMouseX() {
        return mouseX;
    }

    public double getMouseY() {
        return mouseY;
    }
}
