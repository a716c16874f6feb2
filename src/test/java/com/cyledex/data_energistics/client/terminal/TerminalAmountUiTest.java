/*
 * Drives the terminal's quantity popup through TerminalPopupDriver, which builds the UI from a
 * hand-made snapshot tag and records each action name and payload the UI sends. Snapshots start
 * from TerminalOverlayUiTest.enabled and add either a magnet filter list or a processing workspace
 * with one ghost input. The tests cover showing amounts in display units and sending them back
 * raw, the step buttons, wheel and shift limits, expression parsing, and the match-mode button of
 * processing slots. They also check that the editor closes when a later snapshot changes the
 * edited slot or the page.
 */
package com.cyledex.data_energistics.client.terminal;

import static com.cyledex.data_energistics.client.terminal.TerminalPopupDriver.click;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.core.localization.GuiText;

import com.cyledex.data_energistics.client.gui.terminal.TerminalActionButton;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextField;
import com.lowdragmc.lowdraglib2.gui.ui.event.UIEvent;
import com.mojang.blaze3d.platform.InputConstants;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluids;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** The terminal's quantity popup, opened on a filter cell (shift-click) or a processing slot (pick key). */
class TerminalAmountUiTest {
    /**
     * Prepares the client once for every test in the class, with a temporary game directory.
     */
    @BeforeAll
    static void client(@TempDir Path game) {
        TerminalPopupDriver.client(game);
    }

    /**
     * Wraps one stack, written by GenericStack.writeTag, in a list tag: the shape the snapshot
     * uses for filter lists and ghost inputs.
     */
    private static ListTag list(GenericStack stack) {
        var list = new ListTag();
        list.add(GenericStack.writeTag(RegistryAccess.EMPTY, stack));
        return list;
    }

    /**
     * Puts the stack under the given inventory name inside the magnet compound that enabled
     * created; the magnet is unlocked because the magnet test shows that a locked magnet ignores
     * filter presses.
     */
    private static CompoundTag filters(String inventory, GenericStack stack) {
        var snapshot = TerminalOverlayUiTest.enabled(new CompoundTag());
        snapshot.getCompound("magnet").put(inventory, list(stack));
        snapshot.putBoolean("magnet_unlocked", true);
        return snapshot;
    }

    /**
     * Switches to the processing page with one ghost input; the inputs' match mode is stored as
     * the string "2".
     */
    private static CompoundTag processing(GenericStack input) {
        var snapshot = TerminalOverlayUiTest.enabled(new CompoundTag());
        snapshot.putString("workspace", "processing");
        var work = new CompoundTag();
        work.put("ghost_inputs", list(input));
        var matching = new CompoundTag();
        matching.putString("inputs", "2");
        work.put("matching", matching);
        snapshot.put("work", work);
        return snapshot;
    }

    private static UIElement popup(TerminalPopupDriver driver) {
        return driver.find("quantity_popup", UIElement.class);
    }

    /**
     * The popup's first text field holds the amount being edited.
     */
    private static TextField value(TerminalPopupDriver driver) {
        return popup(driver).getChildren().stream().filter(TextField.class::isInstance).map(TextField.class::cast)
                .findFirst().orElseThrow();
    }

    /**
     * Buttons are found by their visible label, so the Set button is looked up with the same
     * localized text the UI uses.
     */
    private static TerminalActionButton button(TerminalPopupDriver driver, String label) {
        return popup(driver).selfAndAllChildren().filter(TerminalActionButton.class::isInstance)
                .map(TerminalActionButton.class::cast).filter(button -> button.text.getText().getString().equals(label))
                .findFirst().orElseThrow();
    }

    /** Opens the magnet's filter grids and shift-clicks the first cell of one. */
    private static void editFilter(TerminalPopupDriver driver, String inventory) {
        driver.press("magnet");
        driver.press("filters");
        // The first child of the filter grid is cell 0, and it is shift-clicked with button 0.
        TerminalPopupDriver.shiftClick(driver.find(inventory, UIElement.class).getChildren().getFirst(), 0);
    }

    @Test
    void filterAmountIsShownInUnitsAndSetSendsItAsAGhostAmount() {
        // 1500 raw units of water show as "1.5", so for this fluid one display unit is 1000 raw
        // units; in the same way, the typed "2.25" is sent below as 2250.
        var water = new GenericStack(AEFluidKey.of(Fluids.WATER), 1500);
        var driver = new TerminalPopupDriver("test.AmountFilter", filters("pickup", water));
        editFilter(driver, "pickup");
        assertTrue(driver.shown("quantity"));
        assertEquals("1.5", value(driver).getValue());

        value(driver).setText("2.25", true);
        click(button(driver, GuiText.Set.text().getString()), 0);
        assertEquals(List.of("ghost"), driver.actions);
        var sent = driver.lastData();
        // The ghost payload names the inventory, cell index 0 and mouse button 0, and carries the
        // amount in raw units.
        assertEquals(List.of("pickup", 0, 0, 2250L), List.of(sent.getString("inventory"), sent.getInt("index"),
                sent.getInt("button"), sent.getLong("amount")));
        // The edited resource's key is sent under expected, written the same way as the snapshot's
        // key.
        assertEquals(water.what().toTagGeneric(RegistryAccess.EMPTY), sent.getCompound("expected"));
        assertFalse(driver.shown("quantity"));
    }

    @Test
    void stepsWheelAndShiftStayWithinLimitsAndInvalidTextIsNotSent() {
        // A single stone is shown as "1": items use their plain count as the display unit.
        var driver = new TerminalPopupDriver("test.AmountSteps",
                filters("insert", new GenericStack(AEItemKey.of(Items.STONE), 1)));
        editFilter(driver, "insert");
        var value = value(driver);
        // From a single unit, +10 lands on 10; a decrease stops at 0.
        click(button(driver, "+10"), 0);
        assertEquals("10", value.getValue());
        click(button(driver, "-100"), 0);
        assertEquals("0", value.getValue());
        // Shift switches the steps to stack sizes; the wheel steps one unit.
        InputConstants.setKeyHeld(GLFW.GLFW_KEY_LEFT_SHIFT, true);
        try {
            popup(driver).dispatchEvent(new UIEvent("tick", false));
        } finally {
            InputConstants.setKeyHeld(GLFW.GLFW_KEY_LEFT_SHIFT, false);
        }
        // From 0, the shifted +64 step gives 64, and one wheel notch down gives 63.
        click(button(driver, "+64"), 0);
        TerminalPopupDriver.wheel(value, -1);
        assertEquals("63", value.getValue());

        // Text that does not parse disables Set; Enter sends nothing and the popup stays.
        value.setText("2k*", true);
        assertFalse(button(driver, GuiText.Set.text().getString()).isActive());
        TerminalPopupDriver.key(value, GLFW.GLFW_KEY_ENTER);
        assertTrue(driver.actions.isEmpty());
        assertTrue(driver.shown("quantity"));
        // A leading "=" makes the text an expression: 3*4 is sent as 12 in the same inventory.
        TerminalPopupDriver.enter(value, "=3*4");
        assertEquals(12L, driver.lastData().getLong("amount"));
        assertEquals("insert", driver.lastData().getString("inventory"));
    }

    @Test
    void processingSlotCyclesItsMatchModeAndTheEditorClosesWhenTheSlotOrPageChanges() {
        var stone = new GenericStack(AEItemKey.of(Items.STONE), 4);
        var driver = new TerminalPopupDriver("test.AmountProcessing", processing(stone));
        // The first child of the processing page's inputs grid is the slot of the single ghost
        // input.
        var slot = driver.find("processing", UIElement.class).selectId("inputs", UIElement.class).findFirst()
                .orElseThrow().getChildren().getFirst();
        // The middle mouse button stands for the pick key and opens the popup on the slot's stored
        // amount.
        click(slot, GLFW.GLFW_MOUSE_BUTTON_MIDDLE);
        assertTrue(driver.shown("quantity"));
        assertEquals("4", value(driver).getValue());

        // The slot is saved as TAG ('2'); a press moves on to EXACT, then ID, each sent at once.
        var match = popup(driver).selfAndAllChildren().filter(element -> element.hasClass("terminal-amount-match"))
                .findFirst().orElseThrow();
        click(match, 0);
        click(match, 0);
        assertEquals(List.of("processing_match", "processing_match"), driver.actions);
        // Only the two match payloads were sent, so their mode values can be read in order.
        assertEquals(List.of(0, 1), driver.data.stream().map(tag -> tag.getInt("mode")).toList());
        // Each match payload also names the slot's resource under key.
        assertEquals(stone.what().toTagGeneric(RegistryAccess.EMPTY), driver.lastData().getCompound("key"));

        // Another resource in the slot closes the editor; so does leaving the processing page.
        driver.ui.apply(processing(new GenericStack(AEItemKey.of(Items.BOOK), 4)));
        assertFalse(driver.shown("quantity"));
        // Restoring stone and reopening the popup sets up the second case, a change of page.
        driver.ui.apply(processing(stone));
        click(slot, GLFW.GLFW_MOUSE_BUTTON_MIDDLE);
        assertTrue(driver.shown("quantity"));
        driver.ui.apply(TerminalOverlayUiTest.enabled(new CompoundTag()));
        assertFalse(driver.shown("quantity"));
    }
}
