/*
 * Client-side controller that lays a ModularUI overlay over the container screen the player has
 * open, provided that screen's menu is the player's current container menu, and keeps it in step
 * with the server. The server is reached through sequenced request payloads, and the replies are
 * snapshot payloads that build, update or tear down the overlay UI. tick() validates or creates
 * the single static instance, polls the server when idle and follows screen resizes. NeoForge
 * screen events hand rendering and input to the overlay first and cancel whatever the overlay
 * takes. navigation() and the opening and closing handlers suspend the overlay while a native or
 * provider screen is shown and restore the same host screen and menu afterwards, dropping the
 * session when an unexpected screen appears. Static queries expose exclusion rectangles, hovered
 * stacks, ghost targets and recipe hooks to recipe viewers and other integrations.
 */
package com.cyledex.data_energistics.client.terminal;

import static org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE;
import static org.lwjgl.glfw.GLFW.GLFW_MOUSE_BUTTON_LEFT;
import static org.lwjgl.glfw.GLFW.GLFW_MOUSE_BUTTON_MIDDLE;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.client.gui.StackWithBounds;
import appeng.client.gui.me.crafting.CraftConfirmScreen;
import appeng.client.gui.me.crafting.CraftErrorScreen;
import appeng.menu.AEBaseMenu;
import appeng.menu.me.crafting.CraftAmountMenu;
import appeng.menu.me.crafting.CraftConfirmMenu;
import appeng.menu.me.crafting.CraftingStatusMenu;

import com.cyledex.data_energistics.client.gui.terminal.TerminalOverlayUi;
import com.cyledex.data_energistics.client.gui.terminal.TerminalResourceCell;
import com.cyledex.data_energistics.client.gui.terminal.encoding.TerminalBlankPatternCell;
import com.cyledex.data_energistics.client.terminal.storage.TerminalStowInput;
import com.cyledex.data_energistics.common.menu.terminal.TerminalAeMenuLocator;
import com.cyledex.data_energistics.common.network.packets.terminal.TerminalRequestPayload;
import com.cyledex.data_energistics.common.network.packets.terminal.TerminalSnapshotPayload;
import com.cyledex.data_energistics.common.terminal.player.session.TerminalCursorActions;
import com.cyledex.data_energistics.common.terminal.player.storage.TerminalNetworkStorage;
import com.cyledex.data_energistics.common.terminal.player.workstation.TerminalWorkspace;
import com.cyledex.data_energistics.integration.viewer.xei.transfer.TerminalViewerScreens;
import com.cyledex.data_energistics.util.input.SyncedKeyMappings;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextField;
import com.mojang.blaze3d.platform.InputConstants;

import it.unimi.dsi.fastutil.objects.ObjectImmutableList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import java.util.Objects;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

@NullMarked
public final class TerminalOverlayClient {
    /**
     * The single live overlay read by every static entry point; tick creates it, while close paths
     * and clear() set it back to null.
     */
    private static @Nullable TerminalOverlayClient current;
    private final AbstractContainerScreen<?> screen;
    private final AbstractContainerMenu menu;
    /**
     * Sent with every request; snapshots and navigation messages carrying another id are ignored.
     * tick replaces it when a locked session is reopened.
     */
    private UUID session = UUID.randomUUID();
    private final TerminalClientPreferences preferences;
    private @Nullable TerminalOverlayUi composition;
    private @Nullable ModularUI modularUi;
    /**
     * Last applied snapshot without sequence and carried keys; used to skip unchanged snapshots,
     * to fill in fault snapshots and to read "reason" and "connected".
     */
    private CompoundTag lastSnapshot = new CompoundTag();
    /**
     * Rebuilt only by publishGeometry from the composition's rectangles and emptied by releaseUi;
     * exclusionAreas hands it out.
     */
    private ObjectList<Rect2i> exclusions = ObjectImmutableList.of();
    private @Nullable Consumer<GuiGraphics> viewerGhostHighlights;
    private @Nullable Consumer<GuiGraphics> viewerDragCursor;
    /**
     * Number of the last request sent; send pre-increments it, so the first request after open
     * carries 1.
     */
    private long sequence;
    /**
     * Highest sequence of an applied snapshot, -1 before any; receive only accepts sequences from
     * this value up to sequence.
     */
    private long appliedSequence = -1L;
    /**
     * Sequence number of the latest cursor-using request; send compares it with appliedSequence to
     * tell whether that request has been answered.
     */
    private long lastStorageRequest;
    /**
     * Counts non-suspended tick() calls; lastRequestTick records the count at the last send, so
     * the idle poll fires 40 ticks after the most recent request.
     */
    private int ticks;
    private int lastRequestTick;
    /**
     * nanoTime of the last geometry publication; pendingGeometry marks a throttled update that
     * tick retries.
     */
    private long lastGeometryPublication;
    private boolean pendingGeometry;
    /**
     * True only while render draws the overlay, so the tooltip handler leaves the overlay's own
     * tooltips alone.
     */
    private boolean rendering;
    /**
     * keyboardOwned routes key and character events to the widget. pointerOwned and pointerButton
     * record a press that began inside the overlay, so its drag and release go to the overlay even
     * outside it.
     */
    private boolean keyboardOwned;
    private boolean pointerOwned;
    private int pointerButton;
    /**
     * suspended is set while another screen replaces the host. providerVisit records that the
     * suspension came from "suspend_provider". returnRequested limits native_return to one request
     * per suspension.
     */
    private boolean suspended;
    private boolean providerVisit;
    /**
     * True during resume, so the opening and closing handlers fired by setScreen do not treat the
     * host reopening as leaving.
     */
    private boolean restoring;
    private boolean returnRequested;
    /**
     * True while a recipe viewer screen covers the host; valid() still holds then, and closing the
     * host does not close the session.
     */
    private boolean viewingRecipes;
    /**
     * The native screen and menu visited during suspension; while null, suspendedHostValid expects
     * the host itself to still be open.
     */
    private @Nullable AbstractContainerScreen<?> nativeScreen;
    private @Nullable AbstractContainerMenu nativeMenu;
    /**
     * Screen size last used for layout; tick compares it with the screen to detect resizes.
     */
    private int width;
    private int height;
    /**
     * Last known mouse position in GUI coordinates, used by key handlers whose events carry no
     * mouse position.
     */
    private double mouseX;
    private double mouseY;

    /**
     * Loads preferences keyed by the screen class name and sends "open" with sequence 0; no UI is
     * built until receive gets an enabled snapshot.
     */
    private TerminalOverlayClient(AbstractContainerScreen<?> screen) {
        this.screen = screen;
        menu = screen.getMenu();
        preferences = TerminalClientPreferences.load(screen.getClass().getName());
        PacketDistributor.sendToServer(new TerminalRequestPayload(menu.containerId, session, 0, "open", new CompoundTag()));
    }

    /**
     * Applies a server navigation phase; messages for a different container id or session are
     * ignored, and an unknown phase throws.
     */
    public static void navigation(int hostContainerId, UUID sessionId, String phase) {
        var overlay = current;
        if (overlay == null || overlay.menu.containerId != hostContainerId || !overlay.session.equals(sessionId)) return;
        switch (phase) {
            case "suspend", "suspend_provider" -> {
                // Suspension only starts from a valid, not yet suspended state; captured input is
                // cleared so no drag or focus outlives the hidden host.
                if (overlay.suspended || !overlay.valid()) return;
                overlay.clearInputCapture();
                overlay.suspended = true;
                overlay.providerVisit = phase.equals("suspend_provider");
                overlay.returnRequested = false;
                overlay.nativeScreen = null;
                overlay.nativeMenu = null;
            }
            case "resume" -> {
                if (!overlay.suspended) return;
                var minecraft = Minecraft.getInstance();
                // If the player, level, connection or expected screen pairing is gone, the session
                // is dropped instead of forcing the host back.
                if (!overlay.suspendedHostValid()) {
                    clear();
                    return;
                }
                overlay.restoring = true;
                try {
                    // The menu is restored before setScreen because valid() needs both the host
                    // screen and the host menu to be current.
                    Objects.requireNonNull(minecraft.player).containerMenu = overlay.menu;
                    minecraft.setScreen(overlay.screen);
                    // If another handler swapped the screen during setScreen, the host cannot be
                    // restored and the overlay is dropped.
                    if (minecraft.screen != overlay.screen) {
                        clear();
                        return;
                    }
                    // Layout is redone at the restored screen's current size before the UI is
                    // re-attached to it.
                    if (overlay.composition != null && overlay.modularUi != null) {
                        overlay.composition.geometry(overlay.screen.width, overlay.screen.height);
                        overlay.modularUi.setScreenAndInit(overlay.screen);
                        overlay.width = overlay.screen.width;
                        overlay.height = overlay.screen.height;
                    }
                    overlay.clearInputCapture();
                    overlay.suspended = false;
                    overlay.returnRequested = false;
                    overlay.nativeScreen = null;
                    overlay.nativeMenu = null;
                    // Resetting both counters postpones the next idle poll by a full 40 ticks
                    // after returning.
                    overlay.ticks = 0;
                    overlay.lastRequestTick = 0;
                    overlay.pendingGeometry = false;
                    overlay.publishGeometry(true);
                } finally {
                    overlay.restoring = false;
                }
            }
            case "abort" -> {
                // Abort only acts on a suspended overlay; otherwise it is ignored.
                if (overlay.suspended) clear();
            }
            default -> throw new IllegalArgumentException("Unknown terminal navigation phase: " + phase);
        }
    }

    /**
     * Accepts only snapshots for this container and session inside the request window. For
     * example, with sequence 5 and appliedSequence 3, snapshots 3 to 5 pass, 2 is stale and 6 was
     * never requested. A repeat of appliedSequence passes but does not reset the carried stack.
     */
    public static void receive(TerminalSnapshotPayload payload) {
        var overlay = current;
        if (overlay == null || overlay.menu.containerId != payload.containerId()
                || !overlay.session.equals(payload.sessionId())
                || payload.sequence() < overlay.appliedSequence
                || payload.sequence() > overlay.sequence
                || !overlay.valid()) {
            return;
        }
        var newSequence = payload.sequence() > overlay.appliedSequence;
        overlay.appliedSequence = payload.sequence();
        // Working on a copy keeps the key removals below from changing the payload.
        var snapshot = payload.snapshot().copy();
        // Only a newer sequence sets the carried stack, so a repeated snapshot cannot undo cursor
        // changes made since.
        if (newSequence && snapshot.contains("carried", CompoundTag.TAG_COMPOUND)) {
            overlay.menu.setCarried(ItemStack.parseOptional(
                    Minecraft.getInstance().player.registryAccess(),
                    snapshot.getCompound("carried")));
        }
        // Dropping these keys lets the equality check below ignore them.
        snapshot.remove("sequence");
        snapshot.remove("carried");
        // A fault snapshot is merged onto the previous one: its keys override and the rest are
        // kept, with "crafting" as the workspace if neither had one.
        if (snapshot.getString("reason").equals("fault")) {
            var retained = overlay.lastSnapshot.copy();
            retained.merge(snapshot);
            if (!retained.contains("workspace")) {
                retained.putString("workspace", "crafting");
            }
            snapshot = retained;
        }
        // A disabled snapshot removes the UI but is still stored, so tick keeps reading its
        // "reason", such as "locked".
        if (!snapshot.getBoolean("enabled")) {
            overlay.releaseUi();
            overlay.lastSnapshot = snapshot.copy();
            return;
        }
        // The first enabled snapshot builds the UI. Geometry is set before setScreenAndInit, and
        // keyboard ownership follows whichever text field searchOpened focused.
        if (overlay.composition == null) {
            overlay.composition = new TerminalOverlayUi(overlay.preferences, overlay::send, TerminalOverlayClient::openLargeTerminal);
            overlay.modularUi = new ModularUI(overlay.composition.ui, Minecraft.getInstance().player);
            overlay.composition.geometry(overlay.screen.width, overlay.screen.height);
            overlay.modularUi.setScreenAndInit(overlay.screen);
            overlay.width = overlay.screen.width;
            overlay.height = overlay.screen.height;
            overlay.composition.apply(snapshot);
            overlay.composition.searchOpened();
            overlay.keyboardOwned = textInputFocused(overlay.modularUi);
            overlay.publishGeometry(true);
        } else if (!snapshot.equals(overlay.lastSnapshot)) {
            overlay.composition.apply(snapshot);
        }
        overlay.lastSnapshot = snapshot.copy();
    }

    /**
     * Runs each client tick in this order: host check while suspended, validity, creation, idle
     * polling and then UI upkeep.
     */
    public static void tick() {
        var minecraft = Minecraft.getInstance();
        // While suspended nothing but the host check runs, so neither polling nor UI ticks happen
        // away from the host.
        if (current != null && current.suspended) {
            if (!current.suspendedHostValid()) clear();
            return;
        }
        // close sends "close" and saves preferences before the instance is dropped.
        if (current != null && !current.valid()) {
            current.close();
            current = null;
        }
        // A new overlay attaches only to a container screen whose menu is the player's current
        // container menu.
        if (current == null && minecraft.player != null
                && minecraft.screen instanceof AbstractContainerScreen<?> screen
                && screen.getMenu() == minecraft.player.containerMenu) {
            current = new TerminalOverlayClient(screen);
        }
        // Re-request state every 40 idle ticks; a locked session starts over with a fresh id.
        if (current != null && ++current.ticks - current.lastRequestTick >= 40) {
            if (current.lastSnapshot.getString("reason").equals("locked")) {
                current.session = UUID.randomUUID();
                // With sequence 0 and appliedSequence -1, receive's window admits only the reply
                // to this fresh "open".
                current.sequence = 0;
                current.appliedSequence = -1;
                current.lastStorageRequest = 0;
                current.lastRequestTick = current.ticks;
                PacketDistributor.sendToServer(new TerminalRequestPayload(
                        current.menu.containerId, current.session, 0, "open", new CompoundTag()));
            } else {
                current.send("refresh", new CompoundTag());
            }
        }
        // The UI parts exist only after an enabled snapshot, so the rest of the tick is skipped
        // before then.
        if (current == null || current.modularUi == null || current.composition == null) return;
        current.modularUi.tick();
        current.composition.tick();
        // With the window unfocused, the release of a held button may never arrive, so a release
        // is synthesised and drag, storage input and focus are cleared.
        if (!minecraft.isWindowActive() && current.pointerOwned) {
            current.modularUi.getWidget().mouseReleased(current.mouseX, current.mouseY, current.pointerButton);
            current.composition.endDrag();
            current.composition.cancelStorageInput();
            current.pointerOwned = false;
            current.keyboardOwned = false;
            current.modularUi.clearFocus();
            current.publishGeometry(true);
        }
        // A resize re-lays out the composition and the ModularUI and republishes exclusions
        // immediately.
        if (current.screen.width != current.width || current.screen.height != current.height) {
            current.width = current.screen.width;
            current.height = current.screen.height;
            current.composition.geometry(current.width, current.height);
            current.modularUi.init(current.width, current.height);
            current.publishGeometry(true);
        }
        // Retries a geometry update that publishGeometry throttled earlier.
        if (current.pendingGeometry) current.publishGeometry(false);
    }

    /**
     * Empty while suspended or for any screen other than the host.
     */
    public static ObjectList<Rect2i> exclusionAreas(Screen screen) {
        return current != null && !current.suspended && current.screen == screen
                ? current.exclusions
                : ObjectImmutableList.of();
    }

    /**
     * Lets the overlay change how the carried stack is drawn; other screens get it back unchanged.
     */
    public static ItemStack carriedPreview(Screen screen, ItemStack carried) {
        var target = active(screen);
        return target == null ? carried : target.composition.carriedPreview(carried);
    }

    public static boolean contains(Screen screen, double mouseX, double mouseY) {
        var target = active(screen);
        return target != null && target.composition.contains(mouseX, mouseY);
    }

    /**
     * A held button owned by the overlay always stays owned. Otherwise the mouse must be over the
     * overlay and the button must be left, right or middle (GLFW 0 to 2), the pick-item binding or
     * the terminal move mapping.
     */
    public static boolean ownsMouseButton(Screen screen, double mouseX, double mouseY, int button) {
        var target = active(screen);
        if (target == null) return false;
        if (target.overlay.pointerOwned && target.overlay.pointerButton == button) return true;
        return target.composition.contains(mouseX, mouseY)
                && (button >= GLFW_MOUSE_BUTTON_LEFT && button <= GLFW_MOUSE_BUTTON_MIDDLE
                || Minecraft.getInstance().options.keyPickItem.matchesMouse(button)
                || SyncedKeyMappings.TERMINAL_MOVE.isActiveAndMatches(InputConstants.Type.MOUSE.getOrCreate(button)));
    }

    /**
     * Returns null while a text field holds focus. Otherwise it walks from the hit element up
     * through its parents, and the first resource or blank-pattern cell with a non-null stack
     * gives the stack with its rounded bounds.
     */
    public static @Nullable StackWithBounds stackUnderMouse(Screen screen, double mouseX, double mouseY) {
        var target = active(screen);
        if (target == null || !target.composition.contains(mouseX, mouseY)
                || textInputFocused(target.modularUi)) {
            return null;
        }
        for (var element = target.modularUi.hitTestAtScreen((float) mouseX, (float) mouseY);
                element != null; element = element.getParent()) {
            GenericStack stack;
            if (element instanceof TerminalResourceCell cell) {
                stack = cell.stack();
            } else if (element instanceof TerminalBlankPatternCell blankCell) {
                stack = blankCell.stack();
            } else {
                continue;
            }
            if (stack != null) {
                return new StackWithBounds(stack, new Rect2i(
                        Math.round(element.getPositionX()), Math.round(element.getPositionY()),
                        Math.round(element.getSizeWidth()), Math.round(element.getSizeHeight())));
            }
        }
        return null;
    }

    /**
     * Three-way answer: true when an overlay text field is focused, false when the pointer is over
     * the overlay, null to give no opinion. The raw cursor is scaled to GUI units, so xpos 960 in
     * a 1920-pixel window with screen width 480 becomes 240.
     */
    public static @Nullable Boolean recipeViewerTextInputFocus(Screen screen) {
        var target = active(screen);
        if (target == null) return null;
        if (textInputFocused(target.modularUi)) return true;
        var minecraft = Minecraft.getInstance();
        double mouseX = minecraft.mouseHandler.xpos()
                * screen.width / minecraft.getWindow().getScreenWidth();
        double mouseY = minecraft.mouseHandler.ypos()
                * screen.height / minecraft.getWindow().getScreenHeight();
        return target.composition.contains(mouseX, mouseY) ? false : null;
    }

    /**
     * A field counts as focused when the focused element or any ancestor is a TextField.
     */
    private static boolean textInputFocused(ModularUI modularUi) {
        for (var focused = modularUi.getFocusedElement(); focused != null; focused = focused.getParent()) {
            if (focused instanceof TextField) return true;
        }
        return false;
    }

    public static ObjectList<TerminalOverlayUi.GhostTarget> ghostTargets(Screen screen) {
        var target = active(screen);
        return target == null ? ObjectImmutableList.of() : target.composition.ghostTargets();
    }

    public static void drop(Screen screen, TerminalOverlayUi.GhostTarget target, GenericStack stack) {
        var active = active(screen);
        if (active != null) active.composition.drop(target, stack);
    }

    /**
     * Stores recipe-viewer drag visuals for the current frame. Once a cursor is set, a later call
     * without one does not replace it, and beginRender resets both at the next frame.
     */
    public static void previewGhostDrag(
            Screen screen,
            Consumer<GuiGraphics> highlights,
            @Nullable Consumer<GuiGraphics> cursor) {
        var target = active(screen);
        if (target == null || (target.overlay.viewerDragCursor != null && cursor == null)) return;
        target.overlay.viewerGhostHighlights = highlights;
        target.overlay.viewerDragCursor = cursor;
    }

    /**
     * Releases the UI without sending "close" or saving preferences, and drops the instance so
     * tick can attach a new one.
     */
    public static void clear() {
        if (current == null) return;
        current.releaseUi();
        current = null;
    }

    /**
     * Passed to the overlay UI as its large-terminal action; it only shows an action-bar message.
     */
    private static void openLargeTerminal() {
        var player = Minecraft.getInstance().player;
        if (player != null) player.displayClientMessage(Component.translatable(
                "gui.data_energistics.player_terminal.large_terminal_unavailable"), true);
    }

    /**
     * Requires no suspension, a player, the host screen shown (or a recipe viewer over it while
     * viewingRecipes) and the host menu still current.
     */
    private boolean valid() {
        var minecraft = Minecraft.getInstance();
        return !suspended
                && minecraft.player != null
                && (minecraft.screen == screen
                        || viewingRecipes && TerminalViewerScreens.contains(minecraft.screen))
                && minecraft.player.containerMenu == menu;
    }

    /**
     * Non-null only for the host menu of a valid overlay that has a UI.
     */
    public static @Nullable TerminalWorkspace encodingWorkspace(AbstractContainerMenu menu) {
        var overlay = current;
        return overlay == null || overlay.menu != menu || !overlay.valid() || overlay.composition == null
                ? null
                : overlay.composition.encodingWorkspace();
    }

    /**
     * Adds the shift-click-to-network preference to the caller's tag and forwards it as
     * "recipe_transfer", only when an encoding workspace is available.
     */
    public static void transferRecipe(AbstractContainerMenu menu, CompoundTag data) {
        var overlay = current;
        if (overlay == null || encodingWorkspace(menu) == null) return;
        data.putBoolean("to_network", overlay.preferences.shiftClickToNetwork);
        overlay.send("recipe_transfer", data);
    }

    /**
     * Requires a valid overlay for this menu with a UI and a last snapshot marked connected;
     * supplyRecipe checks the same conditions except the UI.
     */
    public static boolean canSupplyRecipe(AbstractContainerMenu menu) {
        var overlay = current;
        return overlay != null && overlay.menu == menu && overlay.valid()
                && overlay.composition != null
                && overlay.lastSnapshot.getBoolean("connected");
    }

    public static void supplyRecipe(AbstractContainerMenu menu, CompoundTag data) {
        var overlay = current;
        if (overlay != null && overlay.menu == menu && overlay.valid()
                && overlay.lastSnapshot.getBoolean("connected")) {
            overlay.send("container_recipe", data);
        }
    }

    /**
     * Adds up matching counts in the player's main inventory list and, for the host menu with a
     * UI, the overlay's own rank. Stacks of 16 and 5 give 21 plus the overlay's value.
     */
    public static long ingredientRank(AbstractContainerMenu menu, AEItemKey key) {
        var overlay = current;
        long amount = 0;
        for (var stack : Minecraft.getInstance().player.getInventory().items) {
            if (key.matches(stack)) amount += stack.getCount();
        }
        return amount + (overlay == null || overlay.menu != menu || overlay.composition == null
                ? 0
                : overlay.composition.ingredientRank(key));
    }

    /**
     * Returns true when the click is taken. Only shift-clicks with button 0 or 1 on an active,
     * pickable player-inventory slot qualify, and only when the overlay's quick-move-to-network
     * option is on. An empty slot is taken without a request, and wrapped generic stacks are
     * refused.
     */
    public static boolean quickMoveToNetwork(
            int containerId,
            int slotId,
            int button,
            ClickType clickType,
            Player player) {
        if (clickType != ClickType.QUICK_MOVE || button != 0 && button != 1) return false;
        var overlay = current;
        if (overlay == null || !overlay.valid() || overlay.menu.containerId != containerId
                || overlay.composition == null || !overlay.composition.quickMoveToNetwork()
                || slotId < 0 || slotId >= overlay.menu.slots.size()) return false;
        var slot = overlay.menu.getSlot(slotId);
        if (!TerminalNetworkStorage.isPlayerInventorySlot(player, slot)
                || !slot.isActive() || !slot.mayPickup(player)) return false;
        if (!slot.hasItem()) return true;
        if (GenericStack.isWrapped(slot.getItem())) return false;
        var data = new CompoundTag();
        data.putInt("slot", slotId);
        data.put("key", Objects.requireNonNull(AEItemKey.of(slot.getItem()))
                .toTagGeneric(player.registryAccess()));
        overlay.send("inventory_insert", data);
        return true;
    }

    /**
     * With no native screen recorded, the host screen and menu must still be current. Otherwise
     * either every screen is closed with the inventory menu current, or the recorded native screen
     * and menu are still shown.
     */
    private boolean suspendedHostValid() {
        var minecraft = Minecraft.getInstance();
        return minecraft.player != null
                && minecraft.player.isAlive()
                && minecraft.level != null
                && minecraft.getConnection() != null
                && (nativeScreen == null
                        ? minecraft.screen == screen && minecraft.player.containerMenu == menu
                        : minecraft.screen == null
                                && minecraft.player.containerMenu == minecraft.player.inventoryMenu
                                || minecraft.screen == nativeScreen
                                && minecraft.player.containerMenu == nativeMenu);
    }

    /**
     * Synthesises a release for a held button, clears focus and cancels drag, storage and slot
     * input, so no captured input outlives a suspension, recipe view or teardown.
     */
    private void clearInputCapture() {
        if (modularUi != null) {
            if (pointerOwned) modularUi.getWidget().mouseReleased(-1, -1, pointerButton);
            modularUi.clearFocus();
        }
        if (composition != null) {
            composition.endDrag();
            composition.cancelStorageInput();
            composition.cancelSlotInput();
        }
        pointerOwned = false;
        keyboardOwned = false;
    }

    /**
     * Drops the request when the overlay is invalid. In creative, a cursor-using action carries
     * the carried stack only if earlier cursor requests are answered: with lastStorageRequest 7
     * and appliedSequence 6 it is left out. lastStorageRequest is set to the number this request
     * is about to get.
     */
    private void send(String action, CompoundTag data) {
        if (!valid()) return;
        lastRequestTick = ticks;
        if (TerminalCursorActions.usesCursor(action)) {
            if (screen instanceof CreativeModeInventoryScreen
                    && appliedSequence >= lastStorageRequest) {
                data.put("creative_carried",
                        menu.getCarried().saveOptional(Minecraft.getInstance().player.registryAccess()));
            }
            lastStorageRequest = sequence + 1;
        }
        PacketDistributor.sendToServer(
                new TerminalRequestPayload(menu.containerId, session, ++sequence, action, data));
    }

    /**
     * "close" is sent only while a connection exists; preferences are saved either way.
     */
    private void close() {
        if (Minecraft.getInstance().getConnection() != null) {
            PacketDistributor.sendToServer(new TerminalRequestPayload(
                    menu.containerId, session, ++sequence, "close", new CompoundTag()));
        }
        preferences.save();
        releaseUi();
    }

    /**
     * Also clears suspension and the native screen references; session, sequences and lastSnapshot
     * are kept for the next snapshot.
     */
    private void releaseUi() {
        clearInputCapture();
        if (composition != null) composition.removed();
        if (modularUi != null) modularUi.onRemoved();
        modularUi = null;
        composition = null;
        exclusions = ObjectImmutableList.of();
        viewerGhostHighlights = null;
        viewerDragCursor = null;
        keyboardOwned = false;
        pointerOwned = false;
        suspended = false;
        nativeMenu = null;
        nativeScreen = null;
    }

    /**
     * A forced call always publishes. An unforced call within the window only sets
     * pendingGeometry, and tick publishes later.
     */
    private void publishGeometry(boolean immediately) {
        if (composition == null) return;
        var now = System.nanoTime();
        // Unforced updates are throttled to one per 100 ms.
        if (!immediately && now - lastGeometryPublication < 100_000_000L) {
            pendingGeometry = true;
            return;
        }
        exclusions = new ObjectImmutableList<>(composition.rectangles());
        lastGeometryPublication = now;
        pendingGeometry = false;
    }

    /**
     * Resets recipe-viewer drag visuals each frame for the host, so they show only while the
     * viewer keeps supplying them.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void beginRender(ScreenEvent.Render.Pre event) {
        var overlay = current;
        if (overlay != null && event.getScreen() == overlay.screen) {
            overlay.viewerGhostHighlights = null;
            overlay.viewerDragCursor = null;
        }
    }

    /**
     * Draws the overlay after the host screen, lifted 600 on z. Viewer highlights go a further
     * 1000 up, with flushes so batched overlay drawing lands first. Dirty geometry is then
     * published, throttled while the composition is still adjusting.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void render(ScreenEvent.Render.Post event) {
        var overlay = current;
        if (overlay == null || overlay.suspended || event.getScreen() != overlay.screen
                || overlay.modularUi == null || overlay.composition == null) return;
        overlay.mouseX = event.getMouseX();
        overlay.mouseY = event.getMouseY();
        overlay.rendering = true;
        var pose = event.getGuiGraphics().pose();
        pose.pushPose();
        pose.translate(0, 0, 600);
        try {
            overlay.modularUi.getWidget().mouseMoved(event.getMouseX(), event.getMouseY());
            overlay.modularUi.getWidget().render(
                    event.getGuiGraphics(), event.getMouseX(), event.getMouseY(), event.getPartialTick());
            if (overlay.viewerGhostHighlights != null) {
                event.getGuiGraphics().flush();
                pose.translate(0, 0, 1000);
                overlay.viewerGhostHighlights.accept(event.getGuiGraphics());
                event.getGuiGraphics().flush();
                if (overlay.viewerDragCursor != null) {
                    overlay.viewerDragCursor.accept(event.getGuiGraphics());
                }
            }
        } finally {
            pose.popPose();
            overlay.rendering = false;
        }
        if (overlay.composition.takeGeometryDirty()) {
            overlay.publishGeometry(!overlay.composition.adjusting());
        }
    }

    /**
     * The inventory button may first close a native screen. Then come stow input, a click outside
     * the overlay (drops keyboard focus and lets the event through) and owned buttons, which start
     * a drag, slot input or a widget click; owned presses are always cancelled.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void click(ScreenEvent.MouseButtonPressed.Pre event) {
        if (Minecraft.getInstance().options.keyInventory.matchesMouse(event.getButton())
                && closeNativeScreen(event.getScreen())) {
            event.setCanceled(true);
            return;
        }
        var target = active(event.getScreen());
        if (target == null) return;
        var overlay = target.overlay;
        overlay.mouseX = event.getMouseX();
        overlay.mouseY = event.getMouseY();
        if (TerminalStowInput.matches(InputConstants.Type.MOUSE.getOrCreate(event.getButton()))
                && TerminalStowInput.stow(
                        overlay.screen,
                        target.composition,
                        target.modularUi,
                        event.getMouseX(),
                        event.getMouseY(),
                        overlay::send)) {
            event.setCanceled(true);
            return;
        }
        if (!target.composition.contains(event.getMouseX(), event.getMouseY())) {
            overlay.keyboardOwned = false;
            target.modularUi.clearFocus();
            return;
        }
        if (!ownsMouseButton(event.getScreen(), event.getMouseX(), event.getMouseY(), event.getButton())) return;
        overlay.keyboardOwned = true;
        overlay.pointerOwned = true;
        overlay.pointerButton = event.getButton();
        if (target.composition.beginDrag(event.getMouseX(), event.getMouseY(), event.getButton())
                || target.composition.beginSlotInput(
                        event.getMouseX(), event.getMouseY(), event.getButton(),
                        overlay.menu.getCarried())) {
            event.setCanceled(true);
            return;
        }
        target.modularUi.refreshHoveredElementAtScreen((float) event.getMouseX(), (float) event.getMouseY());
        target.modularUi.getWidget().mouseClicked(event.getMouseX(), event.getMouseY(), event.getButton());
        event.setCanceled(true);
    }

    /**
     * Both releaseSlots and releaseStorage are evaluated before the checks, so each sees every
     * release. A finished drag republishes geometry at once.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void release(ScreenEvent.MouseButtonReleased.Pre event) {
        var target = active(event.getScreen());
        if (target == null) return;
        var overlay = target.overlay;
        var slotsReleased = target.composition.releaseSlots(
                event.getMouseX(), event.getMouseY(), event.getButton());
        var storageReleased = target.composition.releaseStorage(
                event.getMouseX(), event.getMouseY(), event.getButton());
        if (target.composition.endDrag()) {
            overlay.pointerOwned = false;
            overlay.publishGeometry(true);
            event.setCanceled(true);
            return;
        }
        if (slotsReleased || storageReleased
                || overlay.pointerOwned && overlay.pointerButton == event.getButton()) {
            target.modularUi.getWidget().mouseReleased(event.getMouseX(), event.getMouseY(), event.getButton());
            overlay.pointerOwned = false;
            event.setCanceled(true);
        }
    }

    /**
     * A composition drag republishes geometry throttled. Otherwise, while a press is held, slot
     * dragging gets the first chance and the widget the rest, and the event is cancelled either
     * way.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void drag(ScreenEvent.MouseDragged.Pre event) {
        var target = active(event.getScreen());
        if (target == null) return;
        var overlay = target.overlay;
        if (target.composition.drag(event.getMouseX(), event.getMouseY())) {
            overlay.publishGeometry(false);
            event.setCanceled(true);
        } else if (overlay.pointerOwned) {
            if (!target.composition.dragSlots(event.getMouseX(), event.getMouseY(), event.getMouseButton())) {
                target.modularUi.getWidget().mouseDragged(event.getMouseX(), event.getMouseY(),
                        event.getMouseButton(), event.getDragX(), event.getDragY());
            }
            event.setCanceled(true);
        }
    }

    /**
     * Scrolling over the overlay always goes to the widget and is cancelled for the screen.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void scroll(ScreenEvent.MouseScrolled.Pre event) {
        var target = active(event.getScreen());
        if (target == null || !target.composition.contains(event.getMouseX(), event.getMouseY())) return;
        target.modularUi.getWidget().mouseScrolled(
                event.getMouseX(), event.getMouseY(), event.getScrollDeltaX(), event.getScrollDeltaY());
        event.setCanceled(true);
    }

    /**
     * Escape or the inventory key may first close a native screen. Then Escape closes an overlay
     * popup, and stow, pick-item and slot shortcuts use the stored mouse position. The last two
     * are skipped while typing, and the widget gets the key only when the overlay owns the
     * keyboard.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void key(ScreenEvent.KeyPressed.Pre event) {
        if ((event.getKeyCode() == GLFW_KEY_ESCAPE
                || Minecraft.getInstance().options.keyInventory.matches(event.getKeyCode(), event.getScanCode()))
                && closeNativeScreen(event.getScreen())) {
            event.setCanceled(true);
            return;
        }
        var target = active(event.getScreen());
        if (target == null) return;
        if (event.getKeyCode() == GLFW_KEY_ESCAPE && target.composition.closePopup()) {
            target.overlay.publishGeometry(true);
            event.setCanceled(true);
            return;
        }
        if (TerminalStowInput.matches(InputConstants.getKey(event.getKeyCode(), event.getScanCode()))
                && TerminalStowInput.stow(
                        target.overlay.screen,
                        target.composition,
                        target.modularUi,
                        target.overlay.mouseX,
                        target.overlay.mouseY,
                        target.overlay::send)) {
            event.setCanceled(true);
            return;
        }
        if (!textInputFocused(target.modularUi)
                && Minecraft.getInstance().options.keyPickItem.matches(event.getKeyCode(), event.getScanCode())
                && target.composition.pickStorage(target.overlay.mouseX, target.overlay.mouseY)) {
            event.setCanceled(true);
            return;
        }
        if (!textInputFocused(target.modularUi)
                && target.composition.slotShortcut(
                        target.overlay.mouseX, target.overlay.mouseY,
                        event.getKeyCode(), event.getScanCode())) {
            event.setCanceled(true);
            return;
        }
        if (target.overlay.keyboardOwned && target.modularUi.getWidget().keyPressed(
                event.getKeyCode(), event.getScanCode(), event.getModifiers())) {
            event.setCanceled(true);
        }
    }

    /**
     * Key releases reach the widget only while the overlay owns the keyboard.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void keyRelease(ScreenEvent.KeyReleased.Pre event) {
        var target = active(event.getScreen());
        if (target == null) return;
        if (target.overlay.keyboardOwned && target.modularUi.getWidget().keyReleased(
                event.getKeyCode(), event.getScanCode(), event.getModifiers())) {
            event.setCanceled(true);
        }
    }

    /**
     * Typed characters reach the widget only while the overlay owns the keyboard.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void character(ScreenEvent.CharacterTyped.Pre event) {
        var target = active(event.getScreen());
        if (target == null) return;
        if (target.overlay.keyboardOwned && target.modularUi.getWidget().charTyped(
                event.getCodePoint(), event.getModifiers())) {
            event.setCanceled(true);
        }
    }

    /**
     * Cancels tooltips drawn outside the overlay's own render while the scaled cursor is over the
     * overlay. It does nothing when suspended or when another screen is shown.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void tooltip(RenderTooltipEvent.Pre event) {
        if (current != null && (current.suspended || Minecraft.getInstance().screen != current.screen)) return;
        if (current != null) {
            var minecraft = Minecraft.getInstance();
            current.mouseX = minecraft.mouseHandler.xpos() * current.screen.width / minecraft.getWindow().getScreenWidth();
            current.mouseY = minecraft.mouseHandler.ypos() * current.screen.height / minecraft.getWindow().getScreenHeight();
        }
        if (current != null && current.composition != null && !current.rendering
                && current.composition.contains(current.mouseX, current.mouseY)) {
            event.setCanceled(true);
        }
    }

    /**
     * Tracks recipe-viewer screens over the host. While suspended and not restoring, it records a
     * native screen that is a provider menu or an AE menu of this session and is current, and it
     * tolerates closing to the inventory after one. Any other new screen drops the session.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void opening(ScreenEvent.Opening event) {
        if (current != null && !current.suspended) {
            current.viewingRecipes = TerminalViewerScreens.contains(event.getNewScreen());
            if (current.viewingRecipes) current.clearInputCapture();
        }
        if (current == null || !current.suspended || current.restoring) return;
        var next = event.getNewScreen();
        if (next instanceof AbstractContainerScreen<?> nativeScreen
                && (current.isProviderMenu(nativeScreen.getMenu())
                        || TerminalAeMenuLocator.matches(nativeScreen.getMenu(), current.session))
                && Minecraft.getInstance().player != null
                && Minecraft.getInstance().player.containerMenu == nativeScreen.getMenu()) {
            current.nativeScreen = nativeScreen;
            current.nativeMenu = nativeScreen.getMenu();
            return;
        }
        if (next == null && current.nativeScreen != null
                && Minecraft.getInstance().player != null
                && Minecraft.getInstance().player.containerMenu == Minecraft.getInstance().player.inventoryMenu) return;
        if (next != current.nativeScreen) clear();
    }

    /**
     * While suspended, the session is dropped unless the closing screen is expected: a restore,
     * the host giving way to a recorded native screen, that native screen, or an AE menu of this
     * session. Otherwise closing the host closes the session unless a recipe viewer is open.
     */
    @SubscribeEvent
    public static void closing(ScreenEvent.Closing event) {
        if (current != null && current.suspended) {
            if (!current.restoring
                    && (event.getScreen() != current.screen || current.nativeScreen == null)
                    && event.getScreen() != current.nativeScreen
                    && (!(event.getScreen() instanceof AbstractContainerScreen<?> nativeScreen)
                            || !TerminalAeMenuLocator.matches(nativeScreen.getMenu(), current.session))) {
                clear();
            }
            return;
        }
        if (current == null || current.screen != event.getScreen()) return;
        if (current.viewingRecipes) return;
        current.close();
        current = null;
    }

    /**
     * Returns null unless the overlay is live on this screen with its UI built, so callers can use
     * composition and modularUi without null checks.
     */
    private static @Nullable InputTarget active(Screen screen) {
        var overlay = current;
        return overlay == null || overlay.suspended
                || overlay.screen != screen
                || overlay.modularUi == null
                || overlay.composition == null
                ? null
                : new InputTarget(overlay, overlay.composition, overlay.modularUi);
    }

    /**
     * Moves the overlay to the given point, clears captured input and publishes the new geometry
     * at once.
     */
    public static boolean moveToMouse(Screen screen, double mouseX, double mouseY) {
        var target = active(screen);
        if (target == null) return false;
        var overlay = target.overlay;
        overlay.mouseX = mouseX;
        overlay.mouseY = mouseY;
        target.composition.moveToMouse(overlay.mouseX, overlay.mouseY);
        overlay.clearInputCapture();
        overlay.publishGeometry(true);
        return true;
    }

    /**
     * Skipped while a text field has focus, so typed keys do not trigger provider shortcuts.
     */
    public static boolean providerShortcut(
            Screen screen, double mouseX, double mouseY, boolean rename) {
        var target = active(screen);
        return target != null
                && !textInputFocused(target.modularUi)
                && target.composition.providerShortcut(mouseX, mouseY, rename);
    }

    /**
     * Bundles the overlay with its non-null UI parts as checked by active().
     */
    private record InputTarget(
            TerminalOverlayClient overlay,
            TerminalOverlayUi composition,
            ModularUI modularUi) {}

    /**
     * Returns true when the key or button is taken. Crafting status and amount screens ask to
     * return to the terminal, craft confirm and error screens go back through their menu, and a
     * provider visit asks to return; otherwise normal closing goes ahead.
     */
    private static boolean closeNativeScreen(Screen screen) {
        var overlay = current;
        if (overlay == null || !overlay.suspended || overlay.nativeScreen != screen) return false;
        if (overlay.nativeMenu instanceof CraftingStatusMenu
                || overlay.nativeMenu instanceof CraftAmountMenu) {
            return requestTerminalReturn(screen);
        }
        if ((screen instanceof CraftConfirmScreen || screen instanceof CraftErrorScreen)
                && overlay.nativeMenu instanceof CraftConfirmMenu confirm) {
            confirm.goBack();
            return true;
        }
        return overlay.providerVisit && requestTerminalReturn(screen);
    }

    /**
     * During a provider visit, the first native menu is accepted, as is the same menu again or any
     * AE menu with the same non-null locator as the recorded one.
     */
    private boolean isProviderMenu(AbstractContainerMenu target) {
        if (!providerVisit) return false;
        if (nativeMenu == null || nativeMenu == target) return true;
        return nativeMenu instanceof AEBaseMenu previous
                && target instanceof AEBaseMenu next
                && previous.getLocator() != null
                && Objects.equals(previous.getLocator(), next.getLocator());
    }

    /**
     * Sends one native_return per suspension, using the native menu's container id. It still
     * returns true when a request is already pending, so repeated presses stay consumed.
     */
    public static boolean requestTerminalReturn(@Nullable Screen screen) {
        if (screen == null) return false;
        var overlay = current;
        if (overlay == null || !overlay.suspended || overlay.nativeScreen != screen
                || !overlay.suspendedHostValid()) {
            return false;
        }
        if (!overlay.returnRequested) {
            overlay.returnRequested = true;
            PacketDistributor.sendToServer(new TerminalRequestPayload(
                    Objects.requireNonNull(overlay.nativeMenu).containerId, overlay.session,
                    ++overlay.sequence, "native_return", new CompoundTag()));
        }
        return true;
    }

}
