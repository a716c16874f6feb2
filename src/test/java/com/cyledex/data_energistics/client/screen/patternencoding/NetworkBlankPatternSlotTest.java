/*
 * Checks the static NetworkBlankPatternSlot.click and render helpers against a client encoding
 * menu that records the blank-pattern requests it would send instead of sending them. click takes
 * the menu, the clicked slot, the grid entries and a mouse button, and returns true only when it
 * handled the click itself; false leaves the click to the usual slot handling. The first test
 * walks through taking, taking one, depositing and asking for a craft, then checks that render
 * leaves the pose stack as it found it. The second test covers each case that must fall through.
 */
package com.cyledex.data_energistics.client.screen.patternencoding;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.stacks.AEItemKey;
import appeng.core.definitions.AEItems;
import appeng.helpers.IPatternTerminalLogicHost;
import appeng.helpers.InventoryAction;
import appeng.menu.SlotSemantics;
import appeng.menu.me.common.GridInventoryEntry;
import appeng.menu.me.common.MEStorageMenu;
import appeng.menu.me.items.PatternEncodingTermMenu;
import appeng.parts.encoding.PatternEncodingLogic;

import com.cyledex.data_energistics.common.menu.patternencoding.BlankPatternProxyMenu;
import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** The encoding terminal's blank-pattern slot on the client, standing for the network's blank patterns. */
class NetworkBlankPatternSlotTest {
    /** The client's encoding menu as the menu mixin makes it; it records what it would send to the server. */
    static final class ClientMenu extends PatternEncodingTermMenu implements BlankPatternProxyMenu {
        /**
         * Holds "pickup <single>" and "deposit <single>" strings in call order, so a test can
         * compare the exact sequence of requests.
         */
        final List<String> sent = new ArrayList<>();
        /**
         * The only slot the tests expect click and render to act on; other, with encoded-pattern
         * semantics, stands for any other slot of the menu.
         */
        final Slot blank = addSlot(new Slot(new SimpleContainer(1), 0, 8, 8), SlotSemantics.BLANK_PATTERN);
        final Slot other = addSlot(new Slot(new SimpleContainer(1), 0, 8, 26), SlotSemantics.ENCODED_PATTERN);
        /**
         * Set to false in the second test to show that click and render both decline once the menu
         * reports no network-backed blank slot.
         */
        boolean networkBacked = true;

        ClientMenu() {
            super(2, new LocalPlayer(new GameProfile(UUID.randomUUID(), "Steve")).getInventory(),
                    (IPatternTerminalLogicHost) PatternEncodingLogic::new);
        }

        @Override
        public boolean data_energistics$usesNetworkBackedBlankPatternSlot() {
            return networkBacked;
        }

        @Override
        public void data_energistics$pickupBlankPatterns(boolean single) {
            sent.add("pickup " + single);
        }

        @Override
        public void data_energistics$depositCarriedBlankPatterns(boolean single) {
            sent.add("deposit " + single);
        }
    }

    static final AEItemKey BLANK = AEItemKey.of(AEItems.BLANK_PATTERN);

    @Test
    void slotTakesAndReturnsBlankPatternsAndRequestsACraftWhenNoneIsLeft() {
        var menu = new ClientMenu();
        // The book entry comes first, so the helper has to find the blank-pattern entry by its key
        // rather than take the first one; that entry has serial 7, nothing stored and is
        // craftable.
        var entries = List.of(new GridInventoryEntry(3, AEItemKey.of(Items.BOOK), 5, 0, false),
                new GridInventoryEntry(7, BLANK, 0, 0, true));
        // With an empty hand, button 0 picks up a full stack and button 1 picks up one; once three
        // blank patterns are carried, button 1 deposits one instead of picking up.
        assertTrue(NetworkBlankPatternSlot.click(menu, menu.blank, entries, 0));
        assertTrue(NetworkBlankPatternSlot.click(menu, menu.blank, entries, 1));
        menu.setCarried(AEItems.BLANK_PATTERN.stack(3));
        assertTrue(NetworkBlankPatternSlot.click(menu, menu.blank, entries, 1));
        assertEquals(List.of("pickup false", "pickup true", "deposit true"), menu.sent);
        // None is stored, but the entry is craftable: the pick-item button asks for a craft.
        assertTrue(NetworkBlankPatternSlot.click(menu, menu.blank, entries, 2));
        // The craft request goes through the menu's own interactions as AUTO_CRAFT on serial 7,
        // the blank entry's serial, and not through sent.
        assertEquals(List.of(new MEStorageMenu.Interaction(7, InventoryAction.AUTO_CRAFT)), menu.sentInteractions());

        var graphics = new GuiGraphics();
        var base = graphics.pose().last();
        // render returns true when it drew the slot itself; the pose entry afterwards must be the
        // same object, so every push it made was popped again.
        assertTrue(NetworkBlankPatternSlot.render(menu, menu.blank, entries, new Font(), graphics));
        assertSame(base, graphics.pose().last());
    }

    @Test
    void otherSlotsItemsAndTerminalsKeepTheirOwnHandling() {
        var menu = new ClientMenu();
        // Serial 4 is empty and not craftable, serial 9 holds 12, both under the blank-pattern
        // key.
        var stored = List.of(new GridInventoryEntry(4, BLANK, 0, 0, false), new GridInventoryEntry(9, BLANK, 12, 0, false));
        menu.setCarried(new ItemStack(Items.BOOK));
        // While a book is carried, which is not a blank pattern, a left click is refused.
        assertFalse(NetworkBlankPatternSlot.click(menu, menu.blank, stored, 0));
        // Only a craftable entry is requested; the meaningful one is found past the empty one.
        assertFalse(NetworkBlankPatternSlot.click(menu, menu.blank, stored, 2));
        assertFalse(NetworkBlankPatternSlot.click(menu, menu.other, stored, 0));
        // A null slot is refused rather than failing.
        assertFalse(NetworkBlankPatternSlot.click(menu, null, stored, 0));
        menu.networkBacked = false;
        // With networkBacked off, even a click that was handled before is refused and render draws
        // nothing of its own.
        assertFalse(NetworkBlankPatternSlot.click(menu, menu.blank, stored, 1));
        assertFalse(NetworkBlankPatternSlot.render(menu, menu.blank, stored, new Font(), new GuiGraphics()));
        // Nothing was recorded in either the pickup/deposit list or the interaction list.
        assertTrue(menu.sent.isEmpty());
        assertTrue(menu.sentInteractions().isEmpty());
    }
}
