/*
 * Server-side anvil menu: two input slots feed a preview calculation whose result sits in an
 * output slot that can only be taken when the host's network can pay for it. On the server, input
 * changes and each broadcastChanges call run refresh, which rebuilds the upgrade mask, the
 * operation and the ready flag. The client only sees the CompoundTag snapshot pushed by
 * sendSnapshot, and it sends rename and boost actions back through request, which action handles.
 * Taking the result goes through clicked or quickMoveStack: they refresh, check that the
 * destination has space, and only then let commit pay and consume the inputs. changingInputs stops
 * the input listener while commit or removed edits the inputs.
 */
package com.cyledex.data_energistics.common.menu.machine.anvil;

import appeng.api.networking.IGrid;
import appeng.api.networking.security.IActionSource;
import appeng.blockentity.AEBaseBlockEntity;

import com.cyledex.data_energistics.common.anvil.DigitalAnvilUpgrade;
import com.cyledex.data_energistics.common.anvil.enchantment.DigitalAnvilCalculation;
import com.cyledex.data_energistics.common.anvil.enchantment.DigitalAnvilOperation;
import com.cyledex.data_energistics.common.anvil.payment.DigitalAnvilCost;
import com.cyledex.data_energistics.common.blockentity.machine.anvil.MeDigitalAnvilBlockEntity;
import com.cyledex.data_energistics.common.data.DEDataComponents;
import com.cyledex.data_energistics.common.data.DEMenus;
import com.cyledex.data_energistics.common.gui.anvil.MeDigitalAnvilUi;
import com.cyledex.data_energistics.common.network.packets.anvil.DigitalAnvilActionPayload;
import com.cyledex.data_energistics.common.network.packets.anvil.DigitalAnvilSnapshotPayload;
import com.cyledex.data_energistics.common.research.item.ItemResearchUpgrades;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.StringUtil;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.LevelEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Owns the modular anvil screen, result commitment, and server/client snapshot exchange.
 */
public final class MeDigitalAnvilMenu extends AbstractContainerMenu {
    private final Inventory inventory;
    private final MeDigitalAnvilBlockEntity host;
    /**
     * Index 0 backs the left slot and index 1 the right slot; the listener added in the
     * constructor watches this container only.
     */
    private final SimpleContainer inputs = new SimpleContainer(2);
    private final SimpleContainer result = new SimpleContainer(1);
    private final Slot left;
    private final Slot right;
    private final Slot output;
    private final ModularUI ui;
    /**
     * Last computed preview; its output, cost and consumption counts are what commit acts on.
     */
    private DigitalAnvilOperation operation = DigitalAnvilOperation.EMPTY;
    /**
     * On the server this is the last data sent; on the client it is the last data received.
     */
    private CompoundTag snapshot = new CompoundTag();
    /**
     * Copy of the left input from the previous refresh, used to detect when a different item is
     * placed.
     */
    private ItemStack previousLeft = ItemStack.EMPTY;
    private String name = "";
    /**
     * Kept within 0..254 by action and forced to 0 whenever the unrestricted-levels upgrade is
     * absent.
     */
    private int requestedBoost;
    private int upgrades;
    /**
     * Counts broadcastChanges calls so that a snapshot is attempted on every fifth one.
     */
    private int ticks;
    /**
     * When true, input edits do not trigger refresh.
     */
    private boolean changingInputs;
    private boolean ready;

    public MeDigitalAnvilMenu(int id, Inventory inventory, MeDigitalAnvilBlockEntity host) {
        super(DEMenus.ME_DIGITAL_ANVIL.get(), id);
        this.inventory = inventory;
        this.host = host;
        // The left slot holds a single item.
        this.left = new Slot(inputs, 0, 0, 0) {
            @Override
            public int getMaxStackSize() {
                return 1;
            }
        };
        this.right = new Slot(inputs, 1, 0, 0);
        // The result cannot be inserted by hand. Pickup is gated by the server's ready flag, and
        // on the client by the last snapshot's ready value.
        this.output = new Slot(result, 0, 0, 0) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }

            @Override
            public boolean mayPickup(Player player) {
                return isServerSide() ? ready : snapshot.getBoolean("ready");
            }
        };
        inputs.addListener(container -> {
            // Skipped on the client and while commit or removed is editing the inputs.
            if (isServerSide() && !changingInputs) refresh();
        });
        this.ui = MeDigitalAnvilUi.mount(this);
    }

    public static void open(ServerPlayer player, MeDigitalAnvilBlockEntity host) {
        // The host's block position is written to the opening buffer alongside the menu.
        player.openMenu(new SimpleMenuProvider((id, inventory, viewer) -> new MeDigitalAnvilMenu(id, inventory, host), host.getBlockState().getBlock().getName()),
            buffer -> buffer.writeBlockPos(host.getBlockPos()));
    }

    public Player getPlayer() {
        return inventory.player;
    }

    public boolean isServerSide() {
        return !getPlayer().level().isClientSide();
    }

    public MeDigitalAnvilBlockEntity host() {
        return host;
    }

    public Slot leftSlot() {
        return left;
    }

    public Slot rightSlot() {
        return right;
    }

    public Slot outputSlot() {
        return output;
    }

    public CompoundTag snapshot() {
        return this.snapshot;
    }

    public void receive(CompoundTag data) {
        // The client replaces its snapshot wholesale with each received tag.
        this.snapshot = data;
    }

    /**
     * Sends a screen action to the server-side menu.
     */
    public void request(String action, String value) {
        PacketDistributor.sendToServer(new DigitalAnvilActionPayload(containerId, action, value));
    }

    public void action(String action, String value) {
        if (!isServerSide()) return;
        // Refreshing first means a newly placed left item has already reset the name and boost
        // before the action is applied on top.
        refresh();
        switch (action) {
            case "rename" -> {
                var text = StringUtil.filterText(value);
                // Text longer than 50 characters after filtering is ignored rather than cut short.
                if (text.length() > 50) return;
                name = text;
            }
            case "boost_up", "boost_down" -> {
                if (!DigitalAnvilUpgrade.UNRESTRICTED_LEVELS.enabled(upgrades)) return;
                var amount = switch (value) {
                    // An empty value counts as a step of 1; any other value than the three listed
                    // leaves the boost unchanged.
                    case "", "1" -> 1;
                    case "10" -> 10;
                    case "100" -> 100;
                    default -> 0;
                };
                if (amount == 0) return;
                // Example: 250 plus a step of 10 clamps to 254, and 5 minus a step of 100 clamps
                // to 0.
                requestedBoost = Math.clamp(requestedBoost + (action.equals("boost_up") ? amount : -amount), 0, 254);
            }
            default -> {
                // Unknown actions return without recomputing or sending a snapshot.
                return;
            }
        }
        refresh();
        sendSnapshot();
    }

    @Override
    public boolean stillValid(Player player) {
        return !host.isRemoved()
            && player.level() == host.getLevel()
            && player.level().getBlockEntity(host.getBlockPos()) == host
            && player.distanceToSqr(host.getBlockPos().getCenter()) <= 64;
    }

    private void refresh() {
        try {
            updatePreview();
        } catch (RuntimeException error) {
            host.fault(error);
            operation = DigitalAnvilOperation.EMPTY;
            result.setItem(0, ItemStack.EMPTY);
            ready = false;
        }
    }

    /**
     * Recomputes the installed upgrades, the previewed result, and whether the network can pay for it.
     */
    private void updatePreview() {
        // Only the server computes previews.
        if (!(getPlayer() instanceof ServerPlayer player)) return;
        var currentLeft = inputs.getItem(0);
        if (!ItemStack.matches(previousLeft, currentLeft)) {
            // A changed left input resets the name to that item's display name, or to empty when
            // there is no item, and drops any boost.
            name = currentLeft.isEmpty() ? "" : currentLeft.getHoverName().getString();
            requestedBoost = 0;
            previousLeft = currentLeft.copy();
        }

        // The mask is rebuilt on every call from the research ids stored on the host, so removed
        // research clears its bits.
        upgrades = 0;
        var itemUpgrades = host.components().getOrDefault(DEDataComponents.RESEARCH_UPGRADES.get(), ItemResearchUpgrades.EMPTY);
        for (var upgrade : DigitalAnvilUpgrade.values()) {
            if (itemUpgrades.ids().contains(upgrade.researchId())) upgrades |= upgrade.mask();
        }
        if (!DigitalAnvilUpgrade.UNRESTRICTED_LEVELS.enabled(upgrades)) requestedBoost = 0;

        operation = host.faulted()
            ? DigitalAnvilOperation.EMPTY
            : DigitalAnvilCalculation.calculate(currentLeft, inputs.getItem(1), name, upgrades, requestedBoost);
        if (!ItemStack.matches(result.getItem(0), operation.output())) {
            // The slot gets a copy so it never shares the stack held by the operation; an equal
            // stack is left in place.
            result.setItem(0, operation.output().copy());
        }

        IGrid grid = host.getMainNode().getGrid();
        // Payment is only checked for availability here; nothing is taken until commit.
        ready = !operation.output().isEmpty()
            && grid != null
            && host.getMainNode().isOnline()
            && host.payment().available(grid, IActionSource.ofPlayer(player, host), operation.cost());
    }

    /**
     * Result-slot pickup is intercepted so cost extraction, input consumption, and item placement are atomic.
     */
    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        if (slotId != output.index) {
            // Every slot other than the result uses the default click handling.
            super.clicked(slotId, button, clickType, player);
            return;
        }
        if (!isServerSide() || player.isSpectator() || !stillValid(player)) return;
        try {
            refresh();
            if (!ready) return;
            var product = operation.output().copy();
            switch (clickType) {
                case PICKUP -> {
                    // Only left and right clicks are accepted, and the cursor must be able to hold
                    // the product before anything is paid.
                    if (button != 0 && button != 1 || !fits(getCarried(), product)) return;
                    if (!commit(player)) return;
                    var carried = getCarried();
                    if (carried.isEmpty()) setCarried(product);
                    else carried.grow(product.getCount());
                }
                // quickMoveStack runs its own refresh, space check and commit for the result slot.
                case QUICK_MOVE -> quickMoveStack(player, slotId);
                case SWAP -> {
                    // Accepted targets are hotbar indices 0-8 or 40, the offhand slot.
                    if (button < 0 || (button > 8 && button != 40) || !fits(inventory.getItem(button), product)) return;
                    if (!commit(player)) return;
                    var destination = inventory.getItem(button);
                    if (destination.isEmpty()) inventory.setItem(button, product);
                    else destination.grow(product.getCount());
                }
                case THROW -> {
                    // Throwing works only with an empty cursor, and the item is dropped only after
                    // payment succeeds.
                    if ((button != 0 && button != 1) || !getCarried().isEmpty()) return;
                    if (commit(player)) player.drop(product, true);
                }
                default -> {
                    return;
                }
            }
            broadcastChanges();
        } catch (RuntimeException error) {
            // A failure during taking faults the host, clears the result and pushes a snapshot
            // right away so the client sees the fault.
            host.fault(error);
            ready = false;
            result.setItem(0, ItemStack.EMPTY);
            sendSnapshot();
        }
    }

    private boolean commit(Player player) {
        IGrid grid = host.getMainNode().getGrid();
        // It refuses before paying if the grid is missing or offline, the host is faulted, or the
        // player may not interact at the host position.
        if (grid == null || !host.getMainNode().isOnline() || host.faulted() || !player.mayInteract(player.level(), host.getBlockPos())) return false;
        if (!host.payment().pay(
            grid,
            IActionSource.ofPlayer(player, host),
            operation.cost(),
            ((AEBaseBlockEntity) (Object) host)::saveChanges
        )) return false;
        // Set so the listener does not refresh from partly consumed inputs; finally resets it even
        // if removal fails.
        changingInputs = true;
        try {
            // The left input is consumed unless the operation keeps it, and the right input loses
            // exactly rightConsumed items.
            if (!operation.preserveLeft()) inputs.setItem(0, ItemStack.EMPTY);
            inputs.removeItem(1, operation.rightConsumed());
            result.setItem(0, ItemStack.EMPTY);
            operation = DigitalAnvilOperation.EMPTY;
            ready = false;
            // The preview is cleared here; the next refresh recomputes it from whatever inputs are
            // left.
            player.level().levelEvent(LevelEvent.SOUND_ANVIL_USED, host.getBlockPos(), 0);
        } finally {
            changingInputs = false;
        }
        return true;
    }

    private static boolean fits(ItemStack destination, ItemStack product) {
        // Example: 60 carried plus a product of 8, with a stack limit of 64, gives 68 and does not
        // fit.
        return destination.isEmpty()
            || ItemStack.isSameItemSameComponents(destination, product)
            && destination.getCount() + product.getCount() <= destination.getMaxStackSize();
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        if (index < 0 || index >= slots.size()) return ItemStack.EMPTY;
        var source = slots.get(index);
        if (!source.hasItem() || !source.mayPickup(player)) return ItemStack.EMPTY;
        var original = source.getItem().copy();
        var remaining = original.copy();
        if (source == output) {
            if (!isServerSide()) return ItemStack.EMPTY;
            refresh();
            // The stack must still equal the freshly computed output, so a stale slot item is
            // never paid for.
            if (!ready || !ItemStack.matches(original, operation.output())) return ItemStack.EMPTY;
            // Make sure the result has somewhere to go before paying for it.
            var space = false;
            for (var destination : slots) {
                if (destination.container == inventory && fits(destination.getItem(), original)) {
                    space = true;
                    break;
                }
            }
            if (!space || !commit(player)) return ItemStack.EMPTY;
            // Items are inserted into player inventory slots in slot order until none remain.
            for (var destination : slots) {
                if (destination.container == inventory) remaining = destination.safeInsert(remaining);
                if (remaining.isEmpty()) break;
            }
            // Leftover items here would mean the result was paid for but could not be placed, so
            // this is raised as an error.
            if (!remaining.isEmpty()) throw new IllegalStateException("Anvil result lost its reserved inventory space");
            return original;
        } else if (source.container == inputs) {
            // Inputs go back to the player inventory slots in slot order.
            for (var destination : slots) {
                if (destination.container == inventory) remaining = destination.safeInsert(remaining);
                if (remaining.isEmpty()) break;
            }
        } else {
            // Stacks from the player inventory fill the left slot first (one item), then the right
            // slot.
            remaining = left.hasItem() ? right.safeInsert(remaining) : left.safeInsert(remaining);
        }
        // Returning empty when nothing moved ends the caller's repeated quick-move loop.
        if (remaining.getCount() == original.getCount()) return ItemStack.EMPTY;
        source.setByPlayer(remaining);
        source.onTake(player, original.copyWithCount(original.getCount() - remaining.getCount()));
        return original;
    }

    @Override
    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) {
        // The result is never gathered by double-click collection, which would skip payment.
        return slot != output && super.canTakeItemForPickAll(stack, slot);
    }

    @Override
    public boolean canDragTo(Slot slot) {
        // Dragging never spreads items into the result slot.
        return slot != output && super.canDragTo(slot);
    }

    @Override
    public void broadcastChanges() {
        // Refreshing each tick lets network state changes, such as going offline or running out of
        // funds, update ready without any input change.
        if (isServerSide()) refresh();
        super.broadcastChanges();
        // Post-increment means the first call sends a snapshot, then every fifth one does.
        if (isServerSide() && ticks++ % 5 == 0) sendSnapshot();
    }

    private void sendSnapshot() {
        if (!(getPlayer() instanceof ServerPlayer player)) return;
        var data = new CompoundTag();
        data.putString("name", name);
        data.putInt("boost", requestedBoost);
        data.putInt("effective_boost", operation.levelBoost());
        data.putInt("upgrades", upgrades);
        data.putBoolean("ready", ready);
        data.putBoolean("valid", !operation.output().isEmpty());
        data.putBoolean("online", host.getMainNode().isOnline());
        data.putBoolean("faulted", host.faulted());
        data.putBoolean("refund_pending", host.payment().pending());
        DigitalAnvilCost cost = operation.cost();
        data.putLong("energy", cost.energy());
        data.putLong("levels", cost.experienceLevels());
        data.putLong("experience", cost.experiencePoints());
        data.putLong("data_flow", cost.dataFlow());
        data.putLong("stellar_flux", cost.stellarFlux());
        data.putLong("echo", cost.echo());
        // Unchanged data is not resent.
        if (data.equals(snapshot)) return;
        snapshot = data;
        PacketDistributor.sendToPlayer(player, new DigitalAnvilSnapshotPayload(containerId, data));
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        if (isServerSide()) {
            // Left true so that returning the inputs to the player does not trigger another
            // refresh on a closed menu.
            changingInputs = true;
            clearContainer(player, inputs);
            ui.onRemoved();
        }
    }
}
