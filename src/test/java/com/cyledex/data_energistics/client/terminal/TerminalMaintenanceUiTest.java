/*
 * Drives the maintenance popup, whose rows come from the entries list of a maintenance compound in
 * the snapshot; each entry has a resource, status, lower and upper bounds, a batch size and an
 * enabled flag. Row controls have ids prefixed with their entry index, and every row request
 * carries that index. The tests check the payload of each row control, the bounds and batch rules,
 * the conversion of fluid amounts, that a refresh keeps the text of the focused field, the marking
 * of the row selected for deletion, and search filtering.
 */
package com.cyledex.data_energistics.client.terminal;

import static com.cyledex.data_energistics.client.terminal.TerminalPopupDriver.enter;
import static com.cyledex.data_energistics.client.terminal.TerminalPopupDriver.tag;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;

import com.cyledex.data_energistics.client.gui.terminal.text.TerminalSearchField;
import com.cyledex.data_energistics.integration.ae.ae2.gui.resource.AeKeyGhostSlot;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextField;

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

/** The terminal's maintenance popup (kept stock levels), opened from the overlay's maintenance button. */
class TerminalMaintenanceUiTest {
    @BeforeAll
    static void client(@TempDir Path game) {
        TerminalPopupDriver.client(game);
    }

    /**
     * Builds one row as the snapshot holds it, with amounts in raw units and status always "idle".
     */
    private static CompoundTag entry(AEKey key, long lower, long upper, long batch, boolean enabled) {
        var entry = new CompoundTag();
        entry.put("resource", key.toTagGeneric(RegistryAccess.EMPTY));
        entry.putString("status", "idle");
        entry.putLong("lower", lower);
        entry.putLong("upper", upper);
        entry.putLong("batch", batch);
        entry.putBoolean("enabled", enabled);
        return entry;
    }

    /**
     * deleteSelection is the index of the row marked for deletion; -1 marks none.
     */
    private static CompoundTag snapshot(int deleteSelection, CompoundTag... entries) {
        var snapshot = TerminalOverlayUiTest.enabled(new CompoundTag());
        var list = new ListTag();
        for (var entry : entries) list.add(entry);
        var maintenance = new CompoundTag();
        maintenance.put("entries", list);
        snapshot.put("maintenance", maintenance);
        snapshot.putInt("maintenance_delete_selection", deleteSelection);
        return snapshot;
    }

    /**
     * Opens the popup from the overlay's maintenance button and fails at once if it did not
     * appear.
     */
    private static TerminalPopupDriver open(String screen, CompoundTag snapshot) {
        var driver = new TerminalPopupDriver(screen, snapshot);
        driver.press("maintenance");
        assertTrue(driver.shown("maintenance"));
        return driver;
    }

    @Test
    void eachRowControlSendsItsRequestByEntryIndex() {
        var driver = open("test.Maintenance", snapshot(-1, entry(AEItemKey.of(Items.STONE), 10, 100, 5, true)));
        driver.press("maintenance_add");
        driver.press("0_enabled");
        driver.press("0_delete");
        // The resource ghost slot is found as a sibling of the row's lower-bound field.
        var resource = driver.find("0_lower", TextField.class).getParent().getChildren().stream()
                .filter(AeKeyGhostSlot.class::isInstance).findFirst().orElseThrow();
        // A right click (button 1) on the ghost slot sends a ghost request with
        // SPLIT_OR_PLACE_SINGLE for the maintenance inventory.
        TerminalPopupDriver.click(resource, 1);
        enter(driver.find("0_batch", TextField.class), "8");
        assertEquals(List.of("maintenance_add", "maintenance_enabled", "maintenance_delete", "ghost", "maintenance_value"),
                driver.actions);
        // Add sends an empty tag; enabled sends the flipped value, false, because the row was
        // enabled.
        assertEquals(List.of(tag(), tag("index", 0, "value", false), tag("index", 0),
                tag("index", 0, "inventory", "maintenance", "button", 1, "interaction", "SPLIT_OR_PLACE_SINGLE"),
                tag("index", 0, "field", "batch", "value", 8L)), driver.data);
    }

    @Test
    void amountsAreSentInRawUnitsOnlyWithinTheirBoundsAndRefreshSparesTheFieldBeingTyped() {
        // Stone has bounds 10 to 100 and a batch of 1; water has 1000 to 2000 raw units and a
        // batch of 1000, and is disabled.
        var stone = entry(AEItemKey.of(Items.STONE), 10, 100, 1, true);
        var water = entry(AEFluidKey.of(Fluids.WATER), 1000, 2000, 1000, false);
        var driver = open("test.MaintenanceRules", snapshot(1, stone, water));
        var lower = driver.find("0_lower", TextField.class);
        var upper = driver.find("0_upper", TextField.class);
        // The wheel never takes a batch below 1; a zero batch and a lower bound above the upper (or the
        // reverse) are not sent.
        TerminalPopupDriver.wheel(driver.find("0_batch", TextField.class), -1);
        enter(driver.find("0_batch", TextField.class), "0");
        // 200 is above the upper bound of 100 and 5 is below the lower bound of 10, so neither is
        // sent; the text is put back after each attempt.
        enter(lower, "200");
        lower.setText("10", true);
        enter(upper, "5");
        upper.setText("100", true);
        // The wheel steps one unit, but never past the other bound.
        lower.setText("100", true);
        // With lower at 100, one step up would give 101, above the upper bound of 100, so nothing
        // has been sent yet.
        TerminalPopupDriver.wheel(lower, 1);
        assertEquals(List.of(), driver.actions);
        // Upper moves from 100 to 101, the first request expected below.
        TerminalPopupDriver.wheel(upper, 1);
        // Buckets are typed and sent as millibuckets; an unparseable upper bound counts as 0.
        enter(driver.find("1_lower", TextField.class), "1.5");
        driver.find("1_upper", TextField.class).setText("x", true);
        enter(driver.find("1_lower", TextField.class), "0.5");
        assertEquals(List.of(tag("index", 0, "field", "upper", "value", 101L), tag("index", 1, "field", "lower", "value", 1500L)),
                driver.data);

        // Only the row marked for deletion shows it; a refresh keeps the text of the focused field.
        assertEquals(List.of(false, true), List.of(driver.find("0_delete", UIElement.class).hasClass("selected"),
                driver.find("1_delete", UIElement.class).hasClass("selected")));
        // The refresh below brings lower 20 and batch 6: the focused lower field keeps "42", while
        // the unfocused batch field takes 6.
        lower.focus();
        lower.setText("42", true);
        driver.ui.apply(snapshot(-1, entry(AEItemKey.of(Items.STONE), 20, 100, 6, true), water));
        assertEquals(List.of("42", "6"), List.of(lower.getValue(), driver.find("0_batch", TextField.class).getValue()));

        // The search shows only rows whose resource matches.
        var search = driver.find("maintenance_popup", UIElement.class).getChildren().stream()
                .filter(TerminalSearchField.class::isInstance).map(TextField.class::cast).findFirst().orElseThrow();
        // Upper-case "WATER" still matches the water row and hides the stone row.
        search.setText("WATER", true);
        assertEquals(List.of(false, true), List.of(lower.getParent().isVisible(),
                driver.find("1_lower", UIElement.class).getParent().isVisible()));
    }
}
