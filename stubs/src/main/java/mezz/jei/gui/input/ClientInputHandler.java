// Stand-in for JEI's ClientInputHandler: JEI's screen input; only its text-focus check is kept.
package mezz.jei.gui.input;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;

public class ClientInputHandler {
    /** A focused text field on the screen takes typed keys away from JEI's shortcuts. */
    public boolean isContainerTextFieldFocused(Screen screen) {
        return screen.getFocused() instanceof EditBox editBox && editBox.isFocused();
    }
}
