// Stand-in for AE2's AEBaseMenu: the base of AE2's menus, with a role for each slot. Client actions are registered by name; sending one hands
// it straight to the registered callback, as the server's copy of the menu would receive it.
package appeng.menu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import appeng.menu.locator.MenuHostLocator;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

public abstract class AEBaseMenu extends AbstractContainerMenu {
    private final Inventory playerInventory;
    private final @Nullable Object host;
    private final Map<String, Consumer<Object>> clientActions = new HashMap<>();
    private final Map<Slot, SlotSemantic> semantics = new IdentityHashMap<>();

    public AEBaseMenu(MenuType<?> menuType, int id, Inventory playerInventory, @Nullable Object host) {
        super(menuType, id);
        this.playerInventory = playerInventory;
        this.host = host;
    }

    protected Slot addSlot(Slot slot, SlotSemantic semantic) {
        semantics.put(slot, semantic);
        return addSlot(slot);
    }

    /** The menu's slots of one role, in the order they were added. */
    public List<Slot> getSlots(SlotSemantic semantic) {
        List<Slot> result = new ArrayList<>();
        for (var slot : slots) {
            if (semantics.get(slot) == semantic) result.add(slot);
        }
        return result;
    }

    public @Nullable SlotSemantic getSlotSemantic(Slot slot) {
        return semantics.get(slot);
    }

    public Player getPlayer() {
        return playerInventory.player;
    }

    public Inventory getPlayerInventory() {
        return playerInventory;
    }

    private @Nullable MenuHostLocator locator;

    public @Nullable Object getTarget() {
        return host;
    }

    /** Where the menu's host is found again; set by MenuOpener. */
    public @Nullable MenuHostLocator getLocator() {
        return locator;
    }

    public void setLocator(@Nullable MenuHostLocator locator) {
        this.locator = locator;
    }

    public boolean isClientSide() {
        return getPlayer().level() != null && getPlayer().level().isClientSide();
    }

    public boolean isServerSide() {
        return !isClientSide();
    }

    protected <T> void registerClientAction(String name, Class<T> argClass, Consumer<T> callback) {
        if (clientActions.putIfAbsent(name, arg -> callback.accept(argClass.cast(arg))) != null) {
            throw new IllegalArgumentException("Duplicate client action registered: " + name);
        }
    }

    protected void registerClientAction(String name, Runnable callback) {
        registerClientAction(name, Object.class, ignored -> callback.run());
    }

    protected void sendClientAction(String action) {
        sendClientAction(action, null);
    }

    protected void sendClientAction(String action, @Nullable Object arg) {
        var callback = clientActions.get(action);
        if (callback == null) throw new IllegalArgumentException("Unknown client action: " + action);
        callback.accept(arg);
    }

    @Override
    public void broadcastChanges() {
    }

    /** AE2's menus move shift-clicked stacks between their slot roles; the stand-in moves nothing. */
    @Override
    public ItemStack quickMoveStack(Player player, int idx) {
        return ItemStack.EMPTY;
    }

    /**
     * This always returns true. AE2 closes the menu once its host is gone or the player has moved
     * away from it.
     */
    @Override
    public boolean stillValid(Player player) {
        return true;
    }
}
