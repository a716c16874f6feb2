/*
 * Keeps the server-side state of one player terminal menu and checks every client request against
 * it before acting on it. The constructor binds the session to the menu the player has open. The
 * accepts methods enforce a strictly increasing request sequence and a 100-tick idle timeout.
 * action and networkAction then apply the named operation to the player's persistent terminal
 * state. send builds an NBT snapshot of that state and transmits it only when it differs from the
 * last one sent. tick retries a pending ingredient refill every fifth tick until supply succeeds
 * or the refill stops being valid.
 */
package com.cyledex.data_energistics.common.terminal.player.session;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.core.definitions.AEItems;
import appeng.helpers.InventoryAction;

import com.cyledex.data_energistics.api.crafting.matching.ProcessingMatchMode;
import com.cyledex.data_energistics.api.research.ResearchAccess;
import com.cyledex.data_energistics.common.anvil.DigitalAnvilUpgrade;
import com.cyledex.data_energistics.common.network.packets.terminal.TerminalRequestPayload;
import com.cyledex.data_energistics.common.network.packets.terminal.TerminalSnapshotPayload;
import com.cyledex.data_energistics.common.terminal.player.connection.TerminalConnection;
import com.cyledex.data_energistics.common.terminal.player.encoding.TerminalPatternUpload;
import com.cyledex.data_energistics.common.terminal.player.encoding.TerminalProcessingAmounts;
import com.cyledex.data_energistics.common.terminal.player.encoding.TerminalRecipeTransfer;
import com.cyledex.data_energistics.common.terminal.player.magnet.TerminalMagnetSettings;
import com.cyledex.data_energistics.common.terminal.player.persistence.TerminalPlayerState;
import com.cyledex.data_energistics.common.terminal.player.storage.TerminalGhostClicks;
import com.cyledex.data_energistics.common.terminal.player.storage.TerminalNetworkStorage;
import com.cyledex.data_energistics.common.terminal.player.storage.TerminalStorageActions;
import com.cyledex.data_energistics.common.terminal.player.storage.TerminalStorageView;
import com.cyledex.data_energistics.common.terminal.player.transfer.TerminalContainerTransfer;
import com.cyledex.data_energistics.common.terminal.player.transfer.TerminalIngredientSupply;
import com.cyledex.data_energistics.common.terminal.player.transfer.TerminalRecipeRefill;
import com.cyledex.data_energistics.common.terminal.player.transfer.TerminalViewerTransfer;
import com.cyledex.data_energistics.common.terminal.player.workstation.TerminalInputDistribution;
import com.cyledex.data_energistics.common.terminal.player.workstation.TerminalPatternEncoding;
import com.cyledex.data_energistics.common.terminal.player.workstation.TerminalSlotActions;
import com.cyledex.data_energistics.common.terminal.player.workstation.TerminalWorkspace;
import com.cyledex.data_energistics.common.terminal.player.workstation.TerminalWorkstation;
import com.cyledex.data_energistics.common.terminal.player.workstation.crafting.TerminalCraftingRecipes;
import com.cyledex.data_energistics.data.research.PlayerTerminalResearch;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;
import it.unimi.dsi.fastutil.objects.ObjectList;

import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.StringUtil;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jspecify.annotations.Nullable;

/** Server-authoritative view and action state for one player-level terminal menu. */
public final class TerminalSession {

    /**
     * The menu open at construction time; requests are only honoured while the player still has
     * this exact menu open, or while the session is suspended.
     */
    private final AbstractContainerMenu menu;
    /**
     * Session identifier that every request and snapshot carries, so a stale client session cannot
     * drive this one.
     */
    private final UUID id;
    /**
     * Player UUID kept so close can abandon navigation state without needing a ServerPlayer.
     */
    private final UUID owner;
    private final TerminalStorageView storage = new TerminalStorageView();
    private final TerminalPatternUpload upload = new TerminalPatternUpload();
    /**
     * Last accepted request number; the next request must carry exactly sequence + 1.
     */
    private long sequence;
    /**
     * Server tick of the last accepted request or native return, used by valid for the 100-tick
     * idle timeout.
     */
    private int lastRequest;
    /**
     * Container IDs of menus opened during the current native visit; acceptsNativeReturn only
     * takes requests from these.
     */
    private final IntSet nativeMenuIds = new IntOpenHashSet();
    /**
     * Client-reported visibility; inventory_insert is ignored while false.
     */
    private boolean visible = true;
    private boolean closed;
    /**
     * Result code of the latest action or refill; reset at the start of every action and sent in
     * each snapshot.
     */
    private String message = "";
    /**
     * Name of the latest action; send includes the carried cursor only when this action uses the
     * cursor.
     */
    private String lastAction = "";
    /**
     * Last snapshot actually sent, compared in send to suppress identical resends; failure clears
     * it.
     */
    private @Nullable CompoundTag previousSnapshot;
    /**
     * Pending material refill created when a result or container transfer lacked ingredients; tick
     * retries it until it succeeds or becomes invalid.
     */
    private @Nullable TerminalRecipeRefill refill;
    /**
     * Maintenance entry selected by a first delete request, or -1 when none is selected.
     */
    private int maintenanceDeleteSelection = -1;

    /**
     * Captures player.containerMenu, so the session must be created while the terminal menu is
     * open. It seeds lastRequest with the current tick so the idle timeout starts counting from
     * creation.
     */
    public TerminalSession(ServerPlayer player, UUID id) {
        this.menu = player.containerMenu;
        this.id = id;
        this.owner = player.getUUID();
        this.lastRequest = player.server.getTickCount();
    }

    public boolean visible() {
        return visible;
    }

    UUID id() {
        return id;
    }

    /**
     * Records each native menu opened during a visit so a request coming from it is accepted as a
     * return.
     */
    void nativeOpened(int containerId) {
        nativeMenuIds.add(containerId);
    }

    /**
     * Forgets the menus recorded for any earlier visit, so only menus from the current visit
     * count.
     */
    void nativeVisitStarted() {
        nativeMenuIds.clear();
    }

    /**
     * Restarts the idle timeout on return, so time spent in a native menu does not count against
     * the 100-tick limit.
     */
    void nativeReturned(ServerPlayer player) {
        lastRequest = player.server.getTickCount();
    }

    /**
     * A session is valid only if it is not closed, the menu still reports stillValid, the player
     * is alive and has the terminal research. While suspended, the player may be on another menu
     * and the idle timeout is skipped. Otherwise the player must be on this menu and the last
     * request must be under 100 ticks old. For example, a last request at tick 1000 stays valid
     * through tick 1099 and fails at tick 1100.
     */
    public boolean valid(ServerPlayer player) {
        var suspended = TerminalAeNavigation.suspended(player, this);
        return !closed && (player.containerMenu == menu || suspended) && menu.stillValid(player) && player.isAlive()
                && (suspended || player.server.getTickCount() - lastRequest < 100)
                && ResearchAccess.hasPlayerUpgrade(player, PlayerTerminalResearch.TERMINAL);
    }

    /**
     * Requires the player to be on this exact menu, even while suspended, and requires matching
     * session and container IDs. The sequence must be exactly one higher: with sequence 7, only
     * request 8 passes, and both a replay of 7 and a jump to 9 are rejected. Success advances the
     * sequence and refreshes the timeout.
     */
    public boolean accepts(ServerPlayer player, TerminalRequestPayload request) {
        if (player.containerMenu != menu || !valid(player) || !id.equals(request.sessionId())
                || request.containerId() != menu.containerId || request.sequence() != sequence + 1) {
            return false;
        }
        sequence = request.sequence();
        lastRequest = player.server.getTickCount();
        return true;
    }

    /**
     * Same checks as accepts, except that the container ID must belong to a menu recorded during
     * the native visit rather than to the terminal menu.
     */
    boolean acceptsNativeReturn(ServerPlayer player, TerminalRequestPayload request) {
        if (!valid(player) || !id.equals(request.sessionId()) || !nativeMenuIds.contains(request.containerId())
                || request.sequence() != sequence + 1) return false;
        sequence = request.sequence();
        lastRequest = player.server.getTickCount();
        return true;
    }

    /**
     * Matches only while suspended and only for the terminal's own container ID. It consumes the
     * sequence number and refreshes the timeout, so later requests stay in order.
     */
    boolean discardDuringNativeVisit(ServerPlayer player, TerminalRequestPayload request) {
        if (!TerminalAeNavigation.suspended(player, this) || !valid(player) || !id.equals(request.sessionId())
                || request.containerId() != menu.containerId || request.sequence() != sequence + 1) return false;
        sequence = request.sequence();
        lastRequest = player.server.getTickCount();
        return true;
    }

    /**
     * Clears message and records the action before doing anything else, so the snapshot reflects
     * this request even when a handler leaves message unset. Invalid input is reported by throwing
     * IllegalArgumentException. Names not listed here fall through to networkAction.
     */
    public void action(ServerPlayer player, TerminalPlayerRuntime runtime, String action, CompoundTag data) {
        var state = runtime.state();
        message = "";
        lastAction = action;
        // A creative client sends its own cursor stack. The stack is accepted only from a creative
        // player whose session menu is the player inventory menu, and it replaces the server's
        // carried stack before the action runs.
        if (TerminalCursorActions.usesCursor(action) && data.contains("creative_carried", Tag.TAG_COMPOUND)) {
            if (!player.isCreative() || menu != player.inventoryMenu) {
                throw new IllegalArgumentException("Creative cursor requires the creative inventory");
            }
            var carried = ItemStack.parseOptional(player.registryAccess(), data.getCompound("creative_carried"));
            // Rejects items disabled in this world and non-empty stacks above their max stack
            // size; an empty stack passes the count check.
            if (!carried.isItemEnabled(player.level().enabledFeatures()) || !carried.isEmpty() && carried.getCount() > carried.getMaxStackSize()) {
                throw new IllegalArgumentException("Invalid creative terminal cursor");
            }
            menu.setCarried(carried);
        }
        switch (action) {
            case "refresh" -> {
            }
            case "close" -> close();
            case "visible" -> visible = data.getBoolean("value");
            case "workspace" -> state.workspace(TerminalWorkspace.byId(data.getString("id")));
            case "pin_rows" -> state.pins().rows(data.getInt("rows"));
            // Button must be 0 or 1. An explicit stack tag wins over the cursor. If neither gives
            // a stack, button 1 with an empty cursor clears the pin and button 0 does nothing.
            case "pin" -> {
                var button = data.getInt("button");
                if (button < 0 || button > 1) throw new IllegalArgumentException("Invalid terminal pin button");
                var stack = data.contains("stack", Tag.TAG_COMPOUND)
                        ? GenericStack.readTag(player.registryAccess(), data.getCompound("stack"))
                        : GenericStack.fromItemStack(menu.getCarried());
                if (stack != null) {
                    state.pins().set(data.getInt("index"), stack.what());
                } else if (button == 1 && menu.getCarried().isEmpty()) {
                    state.pins().set(data.getInt("index"), null);
                }
            }
            case "encode" -> {
                if (state.workspace().supportsEncoding()) message = TerminalPatternEncoding.commit(player, state, runtime.connection());
            }
            case "substitutes" -> {
                // Substitute toggling is only allowed in the crafting and smithing workspaces;
                // elsewhere the request is silently ignored.
                if (state.workspace() != TerminalWorkspace.CRAFTING && state.workspace() != TerminalWorkspace.SMITHING) break;
                state.work().substitutes(!state.work().substitutes());
            }
            case "fluid_substitutes" -> {
                if (state.workspace() == TerminalWorkspace.CRAFTING) state.work().fluidSubstitutes(!state.work().fluidSubstitutes());
            }
            case "record_type" -> {
                if (state.workspace() == TerminalWorkspace.PROCESSING) state.work().recordRecipeType(!state.work().recordRecipeType());
            }
            case "recipe_transfer" -> message = TerminalRecipeTransfer.apply(player, state, data, runtime.connection(), data.getBoolean("to_network"));
            case "clear" -> message = TerminalRecipeTransfer.clear(player, state, runtime.connection(), data.getBoolean("to_network"));
            case "processing_amount" -> message = TerminalProcessingAmounts.apply(state, TerminalProcessingAmounts.Operation.valueOf(data.getString("operation")));
            case "processing_match" -> {
                if (state.workspace() != TerminalWorkspace.PROCESSING) {
                    throw new IllegalArgumentException("Matching is only configurable for processing patterns");
                }
                var group = data.getString("inventory");
                if (!group.equals("inputs") && !group.equals("outputs")) throw new IllegalArgumentException("Invalid processing match inventory");
                var output = group.equals("outputs");
                // Chooses the pattern inventory named by the client, inputs or outputs, and then
                // validates the index against that inventory's size.
                var inventory = output ? state.work().patternOutputs : state.work().patternInputs;
                var index = data.getInt("index");
                var mode = data.getInt("mode");
                if (index < 0 || index >= inventory.size() || mode < 0 || mode >= ProcessingMatchMode.values().length) {
                    throw new IllegalArgumentException("Invalid processing match request");
                }
                var stack = inventory.get(index);
                // Only item entries whose key equals the client-sent key change mode, so a request
                // made against a stale view of the slot has no effect.
                if (stack != null && stack.what() instanceof AEItemKey && stack.what().equals(key(player, data))) {
                    state.work().matching.set(output, index, ProcessingMatchMode.values()[mode]);
                }
            }
            // Only the encoded inventory receives the network connection; other physical slots are
            // handled with null.
            case "slot" -> message = TerminalSlotActions.physical(player, state, data, data.getString("inventory").equals("encoded") ? runtime.connection() : null);
            case "slot_drag" -> TerminalInputDistribution.apply(player, state, data);
            case "ghost" -> {
                if (data.getString("inventory").equals("maintenance")) {
                    maintenanceGhost(player, state, data);
                } else {
                    // Pickup and insert ghost slots are magnet filters, so they require the magnet
                    // research.
                    if (data.getString("inventory").equals("pickup") || data.getString("inventory").equals("insert")) requireMagnet(player);
                    message = TerminalSlotActions.ghost(player, state, data);
                }
            }
            case "maintenance_add" -> state.maintenance().add();
            case "maintenance_value" -> maintenanceValue(state, data);
            case "maintenance_enabled" -> state.maintenance().enabled(maintenanceIndex(state, data), data.getBoolean("value"));
            case "maintenance_delete" -> {
                // First request selects the entry, a second request on the same entry removes it.
                var index = maintenanceIndex(state, data);
                // Starting from -1: a delete on entry 2 selects it, and a second delete on 2
                // removes it and resets the selection to -1. A delete on entry 3 in between just
                // moves the selection to 3.
                if (maintenanceDeleteSelection == index) {
                    state.maintenance().remove(index);
                    maintenanceDeleteSelection = -1;
                } else {
                    maintenanceDeleteSelection = index;
                }
            }
            case "recipe", "cut" -> {
                var index = data.getInt("index");
                // Uses return rather than break, so an out-of-range index or a wrong workspace
                // also skips the final broadcastChanges.
                if (state.workspace() != TerminalWorkspace.STONECUTTING || index < 0 || index >= TerminalWorkstation.stonecuttingRecipes(player, state.work(), true).size()) return;
                state.work().recipeIndex(index);
                if (action.equals("cut")) {
                    takeResult(player, runtime, false);
                }
            }
            // Selecting a crafting recipe drops a pending refill only when select reports success.
            case "crafting_recipe" -> {
                if (state.workspace() == TerminalWorkspace.CRAFTING && TerminalCraftingRecipes.resolve(player, state.work(), true)
                        .select(state.work(), ResourceLocation.parse(data.getString("id")))) refill = null;
            }
            case "name" -> {
                // The name is filtered first and then dropped silently if it is longer than 50
                // characters.
                var name = StringUtil.filterText(data.getString("value"));
                if (name.length() <= 50) state.work(TerminalWorkspace.ANVIL).name(name);
            }
            case "boost" -> {
                // Boost values are ignored unless the unrestricted-levels anvil upgrade is
                // researched.
                if (ResearchAccess.hasPlayerUpgrade(player, PlayerTerminalResearch.anvilUpgradeId(DigitalAnvilUpgrade.UNRESTRICTED_LEVELS)))
                    state.work(TerminalWorkspace.ANVIL).boost(data.getInt("value"));
            }
            case "result" -> takeResult(player, runtime, data.getBoolean("shift"));
            case "magnet_mode" -> {
                requireMagnet(player);
                state.magnet().mode(TerminalMagnetSettings.Mode.valueOf(data.getString("value")));
            }
            case "magnet_restock" -> state.magnet().restock(!state.magnet().restock());
            case "magnet_pick_block" -> state.magnet().pickBlock(!state.magnet().pickBlock());
            case "magnet_craft_if_missing" -> state.magnet().craftIfMissing(!state.magnet().craftIfMissing());
            case "pickup_whitelist" -> {
                requireMagnet(player);
                state.magnet().pickupWhitelist(!state.magnet().pickupWhitelist());
            }
            case "insert_whitelist" -> {
                requireMagnet(player);
                state.magnet().insertWhitelist(!state.magnet().insertWhitelist());
            }
            case "filter_copy_up" -> {
                requireMagnet(player);
                state.magnet().pickup.copyFrom(state.magnet().insert);
            }
            case "filter_copy_down" -> {
                requireMagnet(player);
                state.magnet().insert.copyFrom(state.magnet().pickup);
            }
            case "filter_swap" -> {
                requireMagnet(player);
                state.magnet().pickup.swap(state.magnet().insert);
            }
            // Everything else needs the network; see networkAction.
            default -> networkAction(player, runtime, action, data);
        }
        // Pushes slot changes to the client, but only when the player is still on this session's
        // menu at the end of the action.
        if (player.containerMenu == menu) menu.broadcastChanges();
    }

    /**
     * Any remaining action is refused with message "offline" when there is no connection. This
     * check runs before the unknown-action check, so unknown names only throw while a connection
     * exists.
     */
    private void networkAction(ServerPlayer player, TerminalPlayerRuntime runtime, String action, CompoundTag data) {
        var connection = runtime.connection();
        if (connection == null) {
            message = "offline";
            return;
        }
        switch (action) {
            // The key is optional; without a key tag the interaction runs with a null key.
            case "storage" -> TerminalStorageActions.interact(player, runtime.state(), connection, data.contains("key", Tag.TAG_COMPOUND) ? key(player, data) : null,
                    InventoryAction.valueOf(data.getString("interaction")));
            case "blank_pattern" -> {
                var button = data.getInt("button");
                if (button < 0 || button > 1) throw new IllegalArgumentException("Invalid blank pattern button");
                // Only runs in encoding workspaces, and only when the cursor is empty or already
                // holds blank patterns. Button 0 picks up or sets down a full stack. Button 1
                // picks up one with an empty cursor, or splits or places one when blank patterns
                // are carried.
                if (runtime.state().workspace().supportsEncoding() && (menu.getCarried().isEmpty() || AEItems.BLANK_PATTERN.is(menu.getCarried())))
                    TerminalStorageActions.interact(player, runtime.state(), connection, AEItemKey.of(AEItems.BLANK_PATTERN),
                            button == 0 ? InventoryAction.PICKUP_OR_SET_DOWN : menu.getCarried().isEmpty() ? InventoryAction.PICKUP_SINGLE : InventoryAction.SPLIT_OR_PLACE_SINGLE);
            }
            case "inventory_insert" -> {
                // Ignored while the client reports the terminal hidden.
                if (visible) TerminalNetworkStorage.insertInventorySlot(player, connection, data.getInt("slot"), key(player, data));
            }
            case "stow" -> {
                // Priority order: a carried stack is put into storage first; otherwise a given
                // slot is stowed; otherwise a named inventory is handled as a physical slot
                // action.
                if (!menu.getCarried().isEmpty()) TerminalStorageActions.interact(player, runtime.state(), connection, null, InventoryAction.PICKUP_OR_SET_DOWN);
                else if (data.contains("slot", Tag.TAG_INT)) TerminalNetworkStorage.stowSlot(player, runtime.state(), connection, data.getInt("slot"), key(player, data));
                else if (data.contains("inventory", Tag.TAG_STRING)) message = TerminalSlotActions.physical(player, runtime.state(), data, connection);
            }
            case "transfer_processing" -> {
                if (runtime.state().workspace() == TerminalWorkspace.PROCESSING)
                    message = TerminalContainerTransfer.transfer(player, connection, runtime.state());
            }
            case "container_recipe" -> {
                // Clears any earlier refill before supplying ingredients. The new refill always
                // reports its recipe as current and may supply from any source, not only the
                // network.
                var targets = TerminalViewerTransfer.targets(player, data);
                refill = null;
                var result = TerminalIngredientSupply.supply(player, runtime.state(), connection, targets);
                message = result.message();
                requestMaterials(player, connection, result, targets, () -> true, false);
            }
            case "craft_request" -> TerminalAeNavigation.openCrafting(player, this, connection, key(player, data));
            case "cpu_list" -> TerminalAeNavigation.open(player, this, connection);
            // Both an empty target list and a failed provider open report "upload_unavailable".
            case "upload_open" -> {
                var targets = upload.openTargets(player, runtime.state(), connection, data);
                if (targets.isEmpty()) message = "upload_unavailable";
                else if (!TerminalAeNavigation.openProvider(player, this, connection, targets)) message = "upload_unavailable";
            }
            case "upload_refresh", "upload_pattern", "upload_rename", "upload_history" ->
                    message = upload.action(player, runtime.state(), connection, action, data);
            default -> throw new IllegalArgumentException("Unknown player terminal action " + action);
        }
    }

    /**
     * Drops any pending refill, then takes the result. If ingredients are missing and a connection
     * exists, it arms a network-only refill for them.
     */
    private void takeResult(ServerPlayer player, TerminalPlayerRuntime runtime, boolean shift) {
        var state = runtime.state();
        var connection = runtime.connection();
        refill = null;
        var result = TerminalWorkstation.take(player, state, connection, shift);
        message = result.message();
        if (connection != null && !result.missing().isEmpty()) {
            var work = state.work();
            // Captures the pattern inputs, recipe index and context now. The supplier reports the
            // recipe as current only while all three still equal these captured values.
            var configuration = work.patternInputs.save(player.registryAccess());
            var recipe = work.recipeIndex();
            var context = work.context();
            requestMaterials(player, connection, result, TerminalWorkstation.materialTargets(state), () ->
                    configuration.equals(work.patternInputs.save(player.registryAccess())) && work.recipeIndex() == recipe && work.context().equals(context), true);
        }
    }

    /**
     * Does nothing when nothing is missing. Otherwise it arms a refill tied to the connection's
     * frequency and opens the crafting list for the missing amounts.
     */
    private void requestMaterials(ServerPlayer player, TerminalConnection connection, TerminalIngredientSupply.Result result,
            ObjectList<TerminalIngredientSupply.Target> targets, BooleanSupplier recipeCurrent, boolean networkOnly) {
        if (result.missing().isEmpty()) return;
        refill = new TerminalRecipeRefill(connection.frequency(), targets, recipeCurrent, networkOnly);
        TerminalAeNavigation.openCraftingList(player, this, connection, result.missing());
    }

    /**
     * The guards run in order: no refill, suspended, or a different menu stops here and keeps the
     * refill. An invalid refill is dropped. A missing connection, a changed frequency, or a tick
     * count not divisible by 5 waits. Retries therefore happen at most every fifth player tick.
     */
    public void tick(ServerPlayer player, TerminalPlayerRuntime runtime, @Nullable TerminalConnection connection) {
        if (refill == null || TerminalAeNavigation.suspended(player, this) || player.containerMenu != menu) return;
        if (!refill.valid()) {
            refill = null;
            return;
        }
        if (connection == null || connection.frequency() != refill.frequency() || player.tickCount % 5 != 0) return;
        // Refills armed by takeResult draw only from the network; container refills use the
        // general supply.
        var result = refill.networkOnly()
                ? TerminalIngredientSupply.supplyFromNetwork(player, runtime.state(), connection, refill.targets())
                : TerminalIngredientSupply.supply(player, runtime.state(), connection, refill.targets());
        // An empty message counts as full supply. The refill then ends and "transferred" is
        // reported under the action "refill".
        if (result.message().isEmpty()) {
            refill = null;
            message = "transferred";
            lastAction = "refill";
            menu.broadcastChanges();
        }
    }

    /**
     * Reads the resource key from the "key" compound and turns an unreadable key into an
     * IllegalArgumentException.
     */
    private static AEKey key(ServerPlayer player, CompoundTag data) {
        var key = AEKey.fromTagGeneric(player.registryAccess(), data.getCompound("key"));
        if (key == null) throw new IllegalArgumentException("Unknown terminal resource");
        return key;
    }

    /**
     * If the client sends an expected resource, the change applies only when the entry currently
     * holds exactly that resource; otherwise it is dropped silently. An explicit stack sets the
     * entry. An interaction with an empty cursor clears it, and with a carried stack it applies
     * the ghost click to the previous resource at amount 1. With neither, the entry takes the
     * carried item.
     */
    private void maintenanceGhost(ServerPlayer player, TerminalPlayerState state, CompoundTag data) {
        var index = maintenanceIndex(state, data);
        var previous = state.maintenance().entry(index).resource();
        if (data.contains("expected", Tag.TAG_COMPOUND) && (previous == null
                || !previous.equals(AEKey.fromTagGeneric(player.registryAccess(), data.getCompound("expected"))))) {
            return;
        }
        if (data.contains("stack", Tag.TAG_COMPOUND)) {
            markMaintenanceResource(state, index, GenericStack.readTag(player.registryAccess(), data.getCompound("stack")));
        } else if (data.contains("interaction", Tag.TAG_STRING)) {
            if (menu.getCarried().isEmpty()) state.maintenance().resource(index, null);
            else markMaintenanceResource(state, index, TerminalGhostClicks.apply(
                    previous == null ? null : new GenericStack(previous, 1), menu.getCarried(),
                    InventoryAction.valueOf(data.getString("interaction"))));
        } else {
            markMaintenanceResource(state, index, GenericStack.fromItemStack(menu.getCarried()));
        }
    }

    /**
     * Stores only the key of the selected stack; a null selection clears the entry's resource.
     */
    private static void markMaintenanceResource(TerminalPlayerState state, int index, @Nullable GenericStack selected) {
        state.maintenance().resource(index, selected == null ? null : selected.what());
    }

    /**
     * Rejects indices outside the current maintenance list, so every maintenance accessor receives
     * an in-range index.
     */
    private static int maintenanceIndex(TerminalPlayerState state, CompoundTag data) {
        var index = data.getInt("index");
        if (index < 0 || index >= state.maintenance().size()) throw new IllegalArgumentException("Invalid terminal maintenance entry");
        return index;
    }

    /**
     * The field name routes the long value to the lower, upper or batch setter. A missing value
     * tag reads as 0, and an unknown field throws.
     */
    private static void maintenanceValue(TerminalPlayerState state, CompoundTag data) {
        var index = maintenanceIndex(state, data);
        var value = data.getLong("value");
        switch (data.getString("field")) {
            case "lower" -> state.maintenance().lower(index, value);
            case "upper" -> state.maintenance().upper(index, value);
            case "batch" -> state.maintenance().batch(index, value);
            default -> throw new IllegalArgumentException("Unknown terminal maintenance amount field");
        }
    }

    /**
     * Throws rather than ignoring the request, so the caller sees magnet actions without the
     * research as invalid.
     */
    private static void requireMagnet(ServerPlayer player) {
        if (!ResearchAccess.hasPlayerUpgrade(player, PlayerTerminalResearch.MAGNET)) {
            throw new IllegalArgumentException("Player magnet research is locked");
        }
    }

    /**
     * Sends nothing when closed or suspended. The sequence is always written, so accepting a new
     * request forces a resend even if nothing else changed. Identical snapshots are otherwise
     * suppressed.
     */
    public void send(ServerPlayer player, TerminalPlayerRuntime runtime, @Nullable TerminalConnection connection) {
        if (closed || TerminalAeNavigation.suspended(player, this)) return;
        var state = runtime.state();
        var snapshot = new CompoundTag();
        snapshot.putBoolean("enabled", true);
        snapshot.putBoolean("connected", connection != null);
        snapshot.putString("reason", connection == null ? "offline" : "online");
        snapshot.putString("message", message);
        snapshot.putString("action", lastAction);
        // The cursor stack is sent only after cursor-using actions, so the client's carried stack
        // is not overwritten on other updates.
        if (TerminalCursorActions.usesCursor(lastAction)) snapshot.put("carried", menu.getCarried().saveOptional(player.registryAccess()));
        snapshot.putString("workspace", state.workspace().id());
        snapshot.putBoolean("substitutes", state.work().substitutes());
        snapshot.putBoolean("fluid_substitutes", state.work().fluidSubstitutes());
        snapshot.putBoolean("record_recipe_type", state.work().recordRecipeType());
        snapshot.putBoolean("magnet_unlocked", ResearchAccess.hasPlayerUpgrade(player, PlayerTerminalResearch.MAGNET));
        snapshot.put("magnet", state.magnet().save(player.registryAccess()));
        snapshot.put("maintenance", runtime.maintenance().snapshot(state.maintenance(), player.registryAccess()));
        snapshot.putInt("maintenance_delete_selection", maintenanceDeleteSelection);
        snapshot.put("pins", state.pins().save(player.registryAccess()));
        snapshot.put("work", state.work().save(player.registryAccess()));
        if (state.workspace().supportsEncoding()) {
            snapshot.put("encoding_preview", TerminalPatternEncoding.encode(player, state).saveOptional(player.registryAccess()));
            // Without a connection the blank pattern count is 0 and craftability is false.
            var blanks = connection == null ? 0L : connection.storage().getAvailableStacks().get(AEItemKey.of(AEItems.BLANK_PATTERN));
            snapshot.putLong("blank_patterns", blanks);
            snapshot.putBoolean("blank_patterns_craftable", connection != null
                    && !connection.grid().getCraftingService().getCraftingFor(AEItemKey.of(AEItems.BLANK_PATTERN)).isEmpty());
        }
        // Upload state is refreshed before it is written, so the snapshot carries its current
        // values.
        upload.refresh(player, state, connection, false);
        upload.snapshot(snapshot);
        storage.snapshot(snapshot, connection, player.registryAccess());
        TerminalWorkstation.snapshot(player, state, snapshot);
        snapshot.putLong("sequence", sequence);
        if (!snapshot.equals(previousSnapshot)) {
            PacketDistributor.sendToPlayer(player, new TerminalSnapshotPayload(menu.containerId, id, sequence, snapshot));
            previousSnapshot = snapshot;
        }
    }

    /**
     * Idempotent: later calls return at once. Closing drops a pending refill, closes the upload
     * state and abandons navigation for this owner and session.
     */
    public void close() {
        if (closed) return;
        closed = true;
        refill = null;
        upload.close();
        TerminalAeNavigation.abandon(owner, id);
    }

    /**
     * Clearing previousSnapshot ensures the next normal send goes out even if it matches the last
     * good snapshot. The fault snapshot carries only enabled and reason "fault".
     */
    void failure(ServerPlayer player) {
        previousSnapshot = null;
        var fault = new CompoundTag();
        fault.putBoolean("enabled", true);
        fault.putString("reason", "fault");
        PacketDistributor.sendToPlayer(player, new TerminalSnapshotPayload(menu.containerId, id, sequence, fault));
    }
}
