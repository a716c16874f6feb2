// Stand-in for JEI's CombinedRecipeFocusSource: the ingredient an input focuses on; JEI's sources are not rebuilt.
package mezz.jei.gui.input;

import java.util.stream.Stream;

import mezz.jei.common.input.IInternalKeyMappings;
import mezz.jei.common.input.UserInput;

public class CombinedRecipeFocusSource {
    public Stream<IClickableIngredientInternal<?>> getIngredientUnderMouse(UserInput input, IInternalKeyMappings keyBindings) {
        return Stream.empty();
    }
}
