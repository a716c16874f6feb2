// Stand-in for AE2's IconButton: a 16x16 button showing one of AE2's icons (nothing is drawn).
package appeng.client.gui.widgets;

import appeng.client.gui.Icon;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public abstract class IconButton extends Button {
    private boolean halfSize;
    private boolean disableBackground;

    public IconButton(Button.OnPress onPress) {
        super(0, 0, 16, 16, Component.empty(), onPress, Button.DEFAULT_NARRATION);
    }

    public void setHalfSize(boolean halfSize) {
        this.halfSize = halfSize;
    }

    public void setDisableBackground(boolean disableBackground) {
        this.disableBackground = disableBackground;
    }

    protected abstract Icon getIcon();
}
