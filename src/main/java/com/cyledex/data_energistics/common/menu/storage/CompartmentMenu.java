/*
 * Abstract base for compartment menus: it keeps the player inventory and the host block entity,
 * leaves the validity check to the host, and implements shift-click. quickMoveStack treats every
 * index below the host's container size as a compartment slot and every higher index as a player
 * slot. Subclasses must therefore add the slots in that order.
 */
package com.cyledex.data_energistics.common.menu.storage;

import com.cyledex.data_energistics.common.blockentity.storage.CompartmentBlockEntity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The menu of a compartment block. Its UI (CompartmentHostUi) mounts the compartment's slots first, then the 36
 * player slots; a shift-click moves a stack between the two.
 */
public abstract class CompartmentMenu extends AbstractContainerMenu {
    private final Inventory inventory;
    private final CompartmentBlockEntity host;

    protected CompartmentMenu(MenuType<?> menuType, int id, Inventory inventory, CompartmentBlockEntity host) {
        super(menuType, id);
        this.inventory = inventory;
        this.host = host;
    }

    /** The client's copy of the menu finds the block at the position written here. */
    public static void open(ServerPlayer player, CompartmentBlockEntity host) {
        // The block entity itself serves as the menu provider, and the extra buffer carries only
        // its position.
        player.openMenu(host, buffer -> buffer.writeBlockPos(host.getBlockPos()));
    }

    public Player getPlayer() {
        return inventory.player;
    }

    public CompartmentBlockEntity host() {
        return host;
    }

    @Override
    public boolean stillValid(Player player) {
        return host.stillValid(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Read on every call, so the split between compartment slots and player slots follows the
        // host's current size.
        int hostSlots = host.getContainerSize();
        // An index out of range returns EMPTY, as does any case where nothing moves, and an empty
        // result ends the shift-click.
        if (index < 0 || index >= slots.size()) {
            return ItemStack.EMPTY;
        }
        Slot source = slots.get(index);
        if (!source.hasItem() || !source.mayPickup(player)) {
            return ItemStack.EMPTY;
        }
        ItemStack moving = source.getItem();
        // The copy is taken before the move because moveItemStackTo shrinks moving in place. The
        // copy is what onTake receives and what the method returns.
        ItemStack original = moving.copy();
        // Merging onto a stack skips mayPlace, so a compartment that refuses the stack is not offered it at all.
        boolean moved = index < hostSlots
                ? moveItemStackTo(moving, hostSlots, slots.size(), true)
                : slots.getFirst().mayPlace(moving) && moveItemStackTo(moving, 0, hostSlots, false);
        // moveItemStackTo returns false only when nothing at all moved, and in that case the
        // source slot is left untouched.
        if (!moved) {
            return ItemStack.EMPTY;
        }
        // Writes back the shrunk stack and replaces a zero-count stack with EMPTY; for example, 64
        // items with room for 40 leave 24 in the source slot.
        source.set(moving.isEmpty() ? ItemStack.EMPTY : moving);
        source.onTake(player, original);
        return original;
    }
}
