/*
 * Drives the mixin's static press and release handlers by reflection, each with a fresh
 * cancellable callback, to check how mouse input over the terminal overlay is kept from EMI. A
 * press inside the overlay's first exclusion area is cancelled with false and takes the focus from
 * EMI's search. After that, only a release of the same button is cancelled, and only once. The
 * calls are ordered on purpose, since each release check depends on the press recorded before it.
 */
package com.cyledex.data_energistics.mixin.viewer.emi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.cyledex.data_energistics.client.terminal.TerminalOverlayClient;
import com.cyledex.data_energistics.client.terminal.TerminalOverlays;

import dev.emi.emi.screen.EmiScreenManager;

import java.lang.reflect.Method;
import java.nio.file.Path;

import org.jspecify.annotations.Nullable;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** EMI under the terminal overlay, as the mixin hooks it: a press the overlay owns, and only its release, skip EMI. */
class PlayerTerminalInputMixinTest {
    /**
     * Returns the value a handler cancelled with, or null when it let the event through to EMI.
     * The callback is built cancellable so that the handler is able to cancel it.
     */
    private static @Nullable Object run(String handler, double x, double y, int button) throws Exception {
        Method method = PlayerTerminalInputMixin.class.getDeclaredMethod(handler, double.class, double.class, int.class, CallbackInfoReturnable.class);
        method.setAccessible(true);
        var result = new CallbackInfoReturnable<Boolean>(handler, true);
        // The receiver is null because the handlers are static.
        method.invoke(null, x, y, button, result);
        return result.isCancelled() ? result.getReturnValue() : null;
    }

    @Test
    void ownedPressAndItsOneReleaseAreKeptFromEmi(@TempDir Path game) throws Exception {
        var opened = TerminalOverlays.open(game);
        opened.build();
        var area = TerminalOverlayClient.exclusionAreas(opened.host()).getFirst();
        double x = area.getX() + 1;
        double y = area.getY() + 1;

        EmiScreenManager.search.setFocused(true);
        assertEquals(false, run("dataEnergistics$keepTerminalPress", x, y, 1), "EMI is told it handled nothing");
        assertFalse(EmiScreenManager.search.isFocused(), "EMI's search gives up the focus");
        // Button 0 was never pressed here, so its release is not the owned one even though it
        // lands inside the area.
        assertNull(run("dataEnergistics$keepTerminalRelease", x, y, 0), "another button's release reaches EMI");
        assertEquals(false, run("dataEnergistics$keepTerminalRelease", x, y, 1));
        assertNull(run("dataEnergistics$keepTerminalRelease", x, y, 1), "a second release of the button reaches EMI");
        assertNull(run("dataEnergistics$keepTerminalPress", -50, -50, 1), "a press outside the overlay reaches EMI");
        assertNull(run("dataEnergistics$keepTerminalRelease", -50, -50, 1));
    }
}
