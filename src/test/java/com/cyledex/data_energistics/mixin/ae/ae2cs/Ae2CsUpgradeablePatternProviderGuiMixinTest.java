/*
 * Drives the ae2cs upgradeable pattern provider screen mixin in the order Mixin runs it: the
 * constructor-return injection first, then init twice. The Menu subclass gives it an upgrade slot
 * and the redstone tuning accessors, backed by plain fields that the test flips. The test then
 * checks where the upgrade slot is placed, that only one upgrades panel exists, and how the tuning
 * button cycles modes and hides without a card. At the end it applies the slot-style patch to an
 * empty style and expects no slots to be added.
 */
package com.cyledex.data_energistics.mixin.ae.ae2cs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.client.gui.style.ScreenStyle;
import appeng.client.gui.style.SlotPosition;
import appeng.client.gui.widgets.UpgradesPanel;
import appeng.menu.SlotSemantics;

import com.cyledex.data_energistics.client.screen.AePatternProviderSlotStylePatch;
import com.cyledex.data_energistics.client.widget.PatternProviderRedstoneTuningButton;
import com.cyledex.data_energistics.integration.ae.ae2.accessor.patternprovider.PatternProviderMenuAccessor;

import com.mojang.authlib.GameProfile;

import io.github.lounode.ae2cs.common.menu.UpgradeablePatternProviderMenu;

import java.lang.reflect.Method;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** The ae2cs provider screen as the mixin makes it: inline upgrade slot, one upgrade panel, the redstone tuning button. */
class Ae2CsUpgradeablePatternProviderGuiMixinTest {
    /** The menu with the redstone tuning accessor that a mixin on the menu would add. */
    static final class Menu extends UpgradeablePatternProviderMenu implements PatternProviderMenuAccessor {
        /**
         * The sync handler reads this flag to show or hide the tuning button, so the test clears
         * it to check the hidden case.
         */
        boolean card = true;
        /**
         * Starts at 0; each button press is expected to flip it between 0 and 1.
         */
        int mode;
        /**
         * The slot is registered under the UPGRADE semantic, which is how the upgrades panel finds
         * it; the panel's first slot must be this exact slot.
         */
        final Slot upgrade = addSlot(new Slot(new SimpleContainer(1), 0, 0, 0), SlotSemantics.UPGRADE);

        Menu(Inventory inventory) {
            // Window id 0 and a null host are enough for the screen and panel paths used here.
            super(0, inventory, null);
        }

        public boolean dataEnergistics$hasRedstoneTuningCard() {
            return card;
        }

        public int dataEnergistics$getRedstoneTuningMode() {
            return mode;
        }

        public void dataEnergistics$setRedstoneTuningMode(int mode) {
            this.mode = mode;
        }
    }

    @Test
    void screenGetsInlineUpgradeSlotOnePanelAndATuningButton() throws Exception {
        var menu = new Menu(new ServerPlayer(new GameProfile(UUID.randomUUID(), "Steve")).getInventory());
        var style = new ScreenStyle();
        // The pattern slot is placed at left 8, top 20 under the ENCODED_PATTERN id, so the patch
        // has a row to line the upgrade slot up with.
        var patterns = new SlotPosition();
        patterns.setLeft(8);
        patterns.setTop(20);
        style.getSlots().put(SlotSemantics.ENCODED_PATTERN.id(), patterns);
        // The anonymous subclass reads the "upgrades" entry of the screen's widget map, which the
        // mixin is expected to fill.
        var screen = new Ae2CsUpgradeablePatternProviderGuiMixin(menu, menu.getPlayerInventory(), Component.empty(), style) {
            Object upgradesWidget() {
                return widgets.get("upgrades");
            }
        };
        // As Mixin would: the constructor's injection at its return, then init (twice, as on a resize).
        Method construct = Ae2CsUpgradeablePatternProviderGuiMixin.class.getDeclaredMethod("dataEnergistics$addRedstoneTuningButton",
                UpgradeablePatternProviderMenu.class, Inventory.class, Component.class, ScreenStyle.class, CallbackInfo.class);
        construct.setAccessible(true);
        // A non-cancellable CallbackInfo is enough, because the constructor injection only adds
        // the button.
        construct.invoke(screen, menu, menu.getPlayerInventory(), Component.empty(), style, new CallbackInfo("<init>", false));
        screen.init();
        // The second init is the case under test: if it added the upgrades panel again, the add
        // would throw.
        screen.init();

        // Expected left is 8 + 9 × 18 = 170, the pattern row's left edge plus nine 18-pixel slots,
        // so the upgrade slot sits just past the row.
        assertEquals(8 + 9 * 18, style.getSlots().get(SlotSemantics.UPGRADE.id()).getLeft(), "right of the first pattern row");
        var panel = assertInstanceOf(UpgradesPanel.class, screen.upgradesWidget(), "installed once: a second add would throw");
        assertSame(menu.upgrade, panel.getSlots().getFirst());

        // The tuning button must be the first widget on the left toolbar.
        var button = assertInstanceOf(PatternProviderRedstoneTuningButton.class, screen.getLeftToolbar().getFirst());
        // Two presses go 0 → 1 → 0, so the button cycles between two modes.
        button.onPress();
        assertEquals(1, menu.mode, "emit on dispatch -> pulse to unlock once");
        button.onPress();
        assertEquals(0, menu.mode);
        menu.card = false;
        Method sync = Ae2CsUpgradeablePatternProviderGuiMixin.class.getDeclaredMethod("dataEnergistics$syncRedstoneTuningButton", CallbackInfo.class);
        sync.setAccessible(true);
        // The sync handler runs before render; once the card is gone it must hide the button.
        sync.invoke(screen, new CallbackInfo("updateBeforeRender", false));
        assertFalse(button.visible, "hidden without a card");

        var bare = new ScreenStyle();
        // The patch is chosen by screen id and applied to a style that has no pattern slot
        // position.
        AePatternProviderSlotStylePatch.inlineSingleUpgrade("ae2cs:upgradeable_pattern_provider").apply(bare);
        assertTrue(bare.getSlots().isEmpty(), "no pattern slots placed: nothing to line up with");
    }
}
