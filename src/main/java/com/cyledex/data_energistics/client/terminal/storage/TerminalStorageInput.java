/*
 * Turns mouse clicks, the pick-item key and shift-scrolling over terminal slots into inventory
 * action requests, passing each action and the target resource to the request callback. The
 * keyVisible predicate decides whether a carried container's contents may be emptied into the
 * terminal. Within click, the order of checks sets which action wins when several could apply.
 */
package com.cyledex.data_energistics.client.terminal.storage;

import appeng.api.behaviors.ContainerItemStrategies;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.helpers.InventoryAction;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

@NullMarked
public final class TerminalStorageInput {
    private final BiConsumer<InventoryAction, @Nullable AEKey> request;
    private final Predicate<AEKey> keyVisible;

    public TerminalStorageInput(BiConsumer<InventoryAction, @Nullable AEKey> request,
            Predicate<AEKey> keyVisible) {
        this.request = request;
        this.keyVisible = keyVisible;
    }

    /**
     * Priority: pick key, then only left or right buttons, container filling on left, container
     * emptying on right, clicks on an empty slot, then space, shift, auto-craft and plain pickup.
     */
    public void click(@Nullable GenericStack stack, boolean craftable, boolean craftableView, int button) {
        var minecraft = Minecraft.getInstance();
        var player = Objects.requireNonNull(minecraft.player);
        var key = stack == null ? null : stack.what();
        if (minecraft.options.keyPickItem.matchesMouse(button)) {
            pick(stack, craftable);
            return;
        }
        if (button != 0 && button != 1)
            return;

        var shift = Screen.hasShiftDown();
        var blankHand = player.containerMenu.getCarried().isEmpty();
        if (button == 0 && ContainerItemStrategies.isKeySupported(key)) {
            // Plain left click fills once; shift fills completely, and with an empty hand also
            // moves the filled item to the player.
            request.accept(!shift ? InventoryAction.FILL_ITEM
                    : blankHand ? InventoryAction.FILL_ENTIRE_ITEM_MOVE_TO_PLAYER : InventoryAction.FILL_ENTIRE_ITEM,
                    key);
            return;
        }
        if (button == 1 && !blankHand) {
            var emptying = ContainerItemStrategies.getEmptyingAction(player.containerMenu.getCarried());
            // Emptying is requested only when the carried resource is visible here; otherwise the
            // right click falls through to normal placement.
            if (emptying != null && keyVisible.test(emptying.what())) {
                request.accept(shift ? InventoryAction.EMPTY_ENTIRE_ITEM : InventoryAction.EMPTY_ITEM, null);
                return;
            }
        }
        if (stack == null) {
            // On an empty slot only a non-shift click while holding something places it; all other
            // cases do nothing.
            if (!shift && !blankHand)
                request.accept(button == 1 ? InventoryAction.SPLIT_OR_PLACE_SINGLE
                        : InventoryAction.PICKUP_OR_SET_DOWN, null);
            return;
        }
        // Holding space takes precedence over shift.
        if (InputConstants.isKeyDown(minecraft.getWindow().getWindow(), InputConstants.KEY_SPACE))
            request.accept(InventoryAction.MOVE_REGION, key);
        else if (shift)
            request.accept(button == 1 ? InventoryAction.PICKUP_SINGLE : InventoryAction.SHIFT_CLICK, key);
        else if (button == 0 && blankHand && craftable && (craftableView || stack.amount() == 0))
            request.accept(InventoryAction.AUTO_CRAFT, key);
        else
            request.accept(button == 1 ? InventoryAction.SPLIT_OR_PLACE_SINGLE : InventoryAction.PICKUP_OR_SET_DOWN,
                    key);
    }

    public void pick(@Nullable GenericStack stack, boolean craftable) {
        if (stack == null)
            return;
        // A non-craftable entry is duplicated only in creative mode, otherwise nothing happens.
        if (craftable)
            request.accept(InventoryAction.AUTO_CRAFT, stack.what());
        else if (Objects.requireNonNull(Minecraft.getInstance().player).getAbilities().instabuild)
            request.accept(InventoryAction.CREATIVE_DUPLICATE, stack.what());
    }

    public boolean scroll(@Nullable GenericStack stack, double amount) {
        if (!Screen.hasShiftDown() || amount == 0)
            return false;
        var action = amount > 0 ? InventoryAction.ROLL_DOWN : InventoryAction.ROLL_UP;
        // The amount is truncated, so 2.7 sends two requests and 0.5 sends none, yet the scroll is
        // still reported as handled.
        for (var i = 0; i < (int) Math.abs(amount); i++)
            request.accept(action, stack == null ? null : stack.what());
        return true;
    }
}
