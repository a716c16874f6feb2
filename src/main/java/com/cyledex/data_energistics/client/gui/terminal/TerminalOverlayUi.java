/*
 * Builds and drives a floating client overlay for a storage terminal. It holds a searchable,
 * scrollable storage grid, a set of workspace pages with input, output, pattern and result cells,
 * and popup windows for the magnet, filters, quantity, upload, key types, settings and
 * maintenance. Server state arrives as a `CompoundTag` snapshot through `apply`, which refreshes
 * the cells and re-projects storage through `view`. User actions leave as a named action plus a
 * `CompoundTag` payload through the `request` callback. `geometry` must be called with the screen
 * size before layout is meaningful; it derives the window, grid and popup placement from the saved
 * preferences and writes the clamped position back into them. The host screen forwards mouse and
 * key input to the drag, release and shortcut methods. These route the input into window moves,
 * storage clicks, item drags over physical inputs, or ghost drags onto configurable cells.
 */
package com.cyledex.data_energistics.client.gui.terminal;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;
import appeng.api.stacks.AEKeyTypes;
import appeng.api.stacks.GenericStack;
import appeng.api.util.KeyTypeSelection;
import appeng.core.definitions.AEItems;
import appeng.core.localization.ButtonToolTips;
import appeng.core.localization.GuiText;
import appeng.helpers.InventoryAction;

import com.cyledex.data_energistics.client.gui.terminal.amount.TerminalAmountUi;
import com.cyledex.data_energistics.client.gui.terminal.crafting.TerminalCraftingRecipesUi;
import com.cyledex.data_energistics.client.gui.terminal.encoding.TerminalBlankPatternCell;
import com.cyledex.data_energistics.client.gui.terminal.encoding.TerminalPatternUploadUi;
import com.cyledex.data_energistics.client.gui.terminal.encoding.TerminalProcessingControlsUi;
import com.cyledex.data_energistics.client.gui.terminal.magnet.TerminalMagnetUi;
import com.cyledex.data_energistics.client.gui.terminal.maintenance.TerminalMaintenanceUi;
import com.cyledex.data_energistics.client.gui.terminal.settings.TerminalSettingsUi;
import com.cyledex.data_energistics.client.gui.terminal.stonecutting.TerminalStonecuttingRecipeCell;
import com.cyledex.data_energistics.client.gui.terminal.storage.TerminalKeyTypeUi;
import com.cyledex.data_energistics.client.gui.terminal.storage.TerminalPinnedResourcesUi;
import com.cyledex.data_energistics.client.gui.terminal.text.TerminalSearchField;
import com.cyledex.data_energistics.client.gui.terminal.text.TerminalTooltipLines;
import com.cyledex.data_energistics.client.gui.terminal.window.TerminalWindowStack;
import com.cyledex.data_energistics.client.terminal.TerminalClientPreferences;
import com.cyledex.data_energistics.client.terminal.TerminalViewportLayout;
import com.cyledex.data_energistics.client.terminal.input.TerminalGhostDrag;
import com.cyledex.data_energistics.client.terminal.input.TerminalItemDrag;
import com.cyledex.data_energistics.client.terminal.search.TerminalSearchState;
import com.cyledex.data_energistics.client.terminal.storage.TerminalStorageIndex;
import com.cyledex.data_energistics.client.terminal.storage.TerminalStorageInput;
import com.cyledex.data_energistics.common.anvil.DigitalAnvilUpgrade;
import com.cyledex.data_energistics.common.terminal.player.workstation.TerminalWorkspace;
import com.cyledex.data_energistics.integration.viewer.xei.transfer.PatternProviderRecipeTypeNames;
import com.lowdragmc.lowdraglib2.gui.ui.UI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Button;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Scroller;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextField;
import com.lowdragmc.lowdraglib2.gui.ui.event.UIEvent;

import dev.vfyjxf.taffy.style.TaffyPosition;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectImmutableList;
import it.unimi.dsi.fastutil.objects.ObjectList;
import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;
import it.unimi.dsi.fastutil.objects.ObjectSet;

import java.util.Comparator;
import java.util.Objects;
import java.util.function.BiConsumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

/**
 * Holds the last server snapshot, the current projection offset and the in-progress mouse
 * interactions. Field initializers run in declaration order: `window` reads `ui`, `subWindows`
 * reads `window`, and `scrollbar` reads `window`, so these declarations must keep their relative
 * order.
 */
@NullMarked
public final class TerminalOverlayUi {
    /**
     * Wrap width handed to `TerminalTooltipLines.wrap` for the search field tooltip built in
     * `refreshSearchTooltip`.
     */
    private static final int SEARCH_TOOLTIP_WIDTH = 260;
    /**
     * Public so the host can attach and render it; every element lookup here starts from
     * `ui.rootElement`.
     */
    public final UI ui = TerminalUiLayout.create();
    private final TerminalClientPreferences preferences;
    private final RegistryAccess registries;
    /**
     * Outbound channel. The first argument is an action name such as "slot", "ghost", "storage",
     * "workspace" or "visible", and the second is its payload.
     */
    private final BiConsumer<String, CompoundTag> request;
    private final UIElement window = element(ui.rootElement, "window");
    /**
     * Page roots keyed by workspace id. Linked, so iteration in `apply` follows the insertion
     * order of `TerminalWorkspace.values()`.
     */
    private final Object2ObjectMap<String, UIElement> workspaces = new Object2ObjectLinkedOpenHashMap<>();
    /**
     * Popup stack. It receives the main window's hit test and rectangles so it can take the main
     * panel's area into account when placing and covering popups.
     */
    private final TerminalWindowStack subWindows = new TerminalWindowStack(ui.rootElement, window, this::mainContains,
            this::mainRectangles);
    /**
     * Cells of the main storage grid. They are recreated in `geometry` whenever the viewport's
     * cell count changes.
     */
    private final ObjectList<TerminalResourceCell> storage = new ObjectArrayList<>();
    private final TerminalStorageIndex storageIndex = new TerminalStorageIndex();
    private final TerminalSearchState search;
    private final TerminalPinnedResourcesUi pinnedUi;
    /**
     * `boundStorage`, `boundConnected`, `boundCraftableOnly` and `boundCellCount` record what
     * `fillStorage` last pushed into the cells. A cell count of -1 forces every cell to be rebound
     * on the next fill.
     */
    private ObjectList<TerminalStorageIndex.Entry> boundStorage = ObjectImmutableList.of();
    private boolean boundConnected;
    private boolean boundCraftableOnly;
    private int boundCellCount = -1;
    private final ObjectList<TerminalResourceCell> inputs = new ObjectArrayList<>();
    private final ObjectList<TerminalResourceCell> outputs = new ObjectArrayList<>();
    /**
     * Holds at most one cell, because `refreshWorkCells` creates it with a count of 1; it stays
     * empty on pages without encoding.
     */
    private final ObjectList<TerminalResourceCell> encodedPatterns = new ObjectArrayList<>();
    /**
     * Null on pages without encoding support; recreated on every `refreshWorkCells`.
     */
    private @Nullable TerminalBlankPatternCell blankPattern;
    private final TerminalPatternUploadUi uploadUi;
    private final TerminalProcessingControlsUi processingUi;
    private final TerminalCraftingRecipesUi craftingRecipesUi;
    private final TerminalAmountUi amountUi;
    private final TerminalKeyTypeUi keyTypeUi;
    private final TerminalMagnetUi magnetUi;
    private final TerminalMaintenanceUi maintenanceUi;
    private final TerminalSettingsUi settingsUi;
    private final KeyTypeSelection keyTypeSelection;
    /**
     * Copy of the selection's enabled set. It is read lazily by the `storageInput` predicate and
     * by `storageIndex.project`, so reassigning it in `keyTypesChanged` takes effect immediately.
     */
    private ObjectSet<AEKeyType> enabledKeyTypes;
    private final TerminalStorageInput storageInput;
    private final TerminalGhostDrag ghostDrag;
    private final TerminalItemDrag itemDrag;
    /**
     * -1 means no deferred storage click. Otherwise it holds the mouse button whose release over a
     * cell performs the click that `storageClick` postponed because an item was on the cursor.
     */
    private int storageReleaseButton = -1;
    /**
     * Set by the encode button and cleared by the next snapshot whose action is "encode"; that
     * snapshot opens the upload popup when its message is "encoded".
     */
    private boolean pendingEncode;
    private final ObjectList<TerminalStonecuttingRecipeCell> stonecuttingRecipes = new ObjectArrayList<>();
    private final ObjectList<TerminalResourceCell> pickup = new ObjectArrayList<>();
    private final ObjectList<TerminalResourceCell> insert = new ObjectArrayList<>();
    private final Scroller.Vertical scrollbar = TerminalUiLayout.require(window, "storage_scroll",
            Scroller.Vertical.class);
    private final Scroller.Vertical processingScrollbar;
    private final Scroller.Vertical stonecuttingScrollbar;
    /**
     * Placeholder layout so `viewport` is usable before the first `geometry` call. Following the
     * argument order used in `geometry`, it is a 320 by 240 screen, folded and visible, with no
     * pinned rows.
     */
    private TerminalViewportLayout viewport = TerminalViewportLayout.compute(
            320, 240, 0.025f, 1F / 30F, 176, 168, true, true,
            132, 0, 0);
    /**
     * Last snapshot from the server. It is empty until the first `apply`, so reads from it return
     * false, 0 or "" until then.
     */
    private CompoundTag snapshot = new CompoundTag();
    /**
     * Id of the active page. The constructor builds cells for "crafting", and `apply` rebuilds
     * them when the snapshot names another page.
     */
    private String workspace = "crafting";
    private String sort;
    private String filter;
    private boolean descending;
    /**
     * Index into the projected storage list of the first entry shown in the grid. The scrollbar
     * sets it to whole rows, and `view` clamps it through `viewport.clampOffset`.
     */
    private int offset;
    /**
     * `previousMagnet` and `previousMagnetUnlocked` let `refreshMagnet` skip work when the magnet
     * data in the snapshot has not changed.
     */
    private @Nullable CompoundTag previousMagnet;
    private boolean previousMagnetUnlocked;
    /**
     * Cell layout last applied to the storage grid. Comparing it with `viewport.cells()` tells
     * `geometry` whether positions and outlines need recomputing.
     */
    private ObjectList<TerminalViewportLayout.Cell> positionedStorage = ObjectImmutableList.of();
    private int screenWidth;
    private int screenHeight;
    /**
     * `adjusting` is true while the main window is being moved or resized; `resizing` narrows that
     * to the resize handle.
     */
    private boolean adjusting;
    private boolean resizing;
    /**
     * Pointer position and window geometry captured when a drag begins; `drag` adds the pointer
     * delta to these.
     */
    private double dragStartX;
    private double dragStartY;
    private int startX;
    private int startY;
    private int startWidth;
    private int startHeight;
    /**
     * Set whenever layout or popups change; `takeGeometryDirty` reads and clears it.
     */
    private boolean geometryDirty = true;
    private boolean visible;
    /**
     * Ensures the closed state is reported to the server once, after the first snapshot arrives.
     */
    private boolean visibilitySent;
    /**
     * `entryPressed` and `entryDragging` track a press on the collapsed entry button, which either
     * opens the window on release or moves it once dragged.
     */
    private boolean entryPressed;
    private boolean entryDragging;
    /**
     * First visible row of the processing input and output grids, in the range 0 to 24.
     */
    private int processingScrollRow;
    /**
     * First visible row of the stonecutting recipe grid; it is clamped against the recipe count
     * from the snapshot.
     */
    private int stonecuttingScrollRow;

    /**
     * Restores sort, filter, direction, visibility and enabled key types from the preferences,
     * then wires every button, page, popup and scrollbar. It ends by building the work cells for
     * the initial page. A client level must exist: `requireNonNull` throws otherwise.
     * `openLargeTerminal` runs on a right click of the entry button.
     */
    public TerminalOverlayUi(TerminalClientPreferences preferences, BiConsumer<String, CompoundTag> request, Runnable openLargeTerminal) {
        this.preferences = preferences;
        this.request = request;
        ghostDrag = new TerminalGhostDrag(request);
        sort = preferences.sort;
        filter = preferences.filter;
        descending = preferences.descending;
        visible = preferences.open;
        var client = Objects.requireNonNull(Minecraft.getInstance().level);
        registries = client.registryAccess();
        itemDrag = new TerminalItemDrag(registries, request);
        // The selection reports changes to `keyTypesChanged`; the predicate accepts every type.
        keyTypeSelection = new KeyTypeSelection(this::keyTypesChanged, ignored -> true);
        var enabled = new ObjectArrayList<AEKeyType>();
        // Enabled types are all registered types except the ids saved as disabled.
        for (var type : AEKeyTypes.getAll())
            if (!preferences.disabledKeyTypes.contains(type.getId().toString()))
                enabled.add(type);
        // If the preferences disable every type, the list is empty and the selection keeps the set
        // it was created with, so the grid is never filtered down to no types.
        if (!enabled.isEmpty())
            keyTypeSelection.setEnabledSet(enabled);
        enabledKeyTypes = new ObjectOpenHashSet<>(keyTypeSelection.enabledSet());
        storageInput = new TerminalStorageInput(this::storageAction, key -> enabledKeyTypes.contains(key.getType()));
        pinnedUi = new TerminalPinnedResourcesUi(element(window, "pinned_resources"),
                registries, request, this::storageClick, this::storageScroll);
        // The placeholder is applied before `TerminalSearchState` is created on the same field.
        field(window, "search").textFieldStyle(style -> style.placeholder(TerminalSearchField.placeholder(text("search"))));
        refreshSearchTooltip();
        window.setVisible(visible);
        element(ui.rootElement, "entry").setVisible(!visible);
        var entry = TerminalUiLayout.require(ui.rootElement, "entry", Button.class);
        entry.style(style -> style.tooltips(TerminalTooltipLines.split(text("entry_gestures"))));
        // A left click opens the overlay; a right click runs the large-terminal callback instead.
        entry.setOnClick(event -> {
            if (event.button == 0) visible(true);
            else if (event.button == 1) openLargeTerminal.run();
        });
        var drag = TerminalUiLayout.require(window, "drag", Button.class);
        drag.style(style -> style.tooltips(TerminalTooltipLines.split(text("drag"))));
        drag.setOnClick(event -> {
            if (event.button == 1) visible(false);
        });
        tooltip(window, "resize", text("resize"));
        // Any query change calls `view(true)`, which jumps back to the top of the list.
        search = new TerminalSearchState(field(window, "search"), () -> view(true));
        scrollbar.setRange(0, 1);
        // Maps the normalized value to a row and then to an offset. For example, with a maximum
        // first row of 10 and 9 columns, a value of 0.34 gives round(3.4) = 3 rows, so the offset
        // is 27.
        scrollbar.setOnValueChanged(value -> {
            int next = Math.round(value * viewport.maximumFirstRow(storageIndex.projected().size())) * viewport.columns();
            // Skips re-rendering when the value lands on the row already shown.
            if (next == offset) return;
            offset = next;
            view(false);
        });
        // The wheel over the grid or the pinned area scrolls the main scrollbar; stopping
        // propagation keeps enclosing elements from also handling it.
        element(window, "storage").addEventListener("mouseWheel", event -> {
            scrollbar.scrollByWheel(event.deltaY);
            event.stopPropagation();
        });
        element(window, "pinned_resources").addEventListener("mouseWheel", event -> {
            scrollbar.scrollByWheel(event.deltaY);
            event.stopPropagation();
        });
        button(window, "sort", () -> {
            // Cycles name, amount, mod, then back to name; any unknown value restarts at name.
            sort = switch (sort) { case "name" -> "amount"; case "amount" -> "mod"; default -> "name"; };
            preferences.sort = sort;
            preferences.save();
            view(true);
        });
        button(window, "direction", () -> {
            descending = !descending;
            preferences.descending = descending;
            preferences.save();
            view(true);
        });
        button(window, "display", () -> {
            // Cycles all, stored, craftable, then back to all.
            filter = switch (filter) { case "all" -> "stored"; case "stored" -> "craftable"; default -> "all"; };
            preferences.filter = filter;
            preferences.save();
            view(true);
        });
        button(window, "type", () -> {
            open("key_types");
        });
        // Only a shift-click changes pinned rows. When `changeRows` reports no change nothing is
        // redone; otherwise geometry runs before `view` because the grid cell count may differ.
        TerminalUiLayout.require(window, "pins", Button.class).setOnClick(event -> {
            if (!UIElement.isShiftDown() || !pinnedUi.changeRows(event.button, viewport)) return;
            geometry(screenWidth, screenHeight);
            view(false);
        });
        button(window, "magnet", () -> {
            open("magnet");
        });
        button(window, "maintenance", () -> {
            open("maintenance");
        });
        button(window, "settings", () -> {
            open("settings");
        });
        tooltip(window, "settings", GuiText.TerminalSettingsTitle.text());
        // Sent through `networkAction`, so nothing is sent while disconnected.
        button(window, "tasks", () -> networkAction("cpu_list", new CompoundTag()));
        TerminalUiLayout.require(window, "destination", Button.class).setOnClick(event -> {
            preferences.shiftClickToNetwork = !preferences.shiftClickToNetwork;
            preferences.save();
            refreshDestination();
        });
        refreshDestination();
        // Builds one page per workspace. Pages without encoding support get the name field and
        // boost buttons and skip the encoding controls via `continue`.
        for (var mode : TerminalWorkspace.values()) {
            var root = TerminalUiLayout.page(mode);
            workspaces.put(mode.id(), root);
            element(window, "workspaces").addChild(root);
            var tab = TerminalUiLayout.require(window, "tab_" + mode.id(), Button.class);
            tab.style(style -> style.tooltips(TerminalTooltipLines.split(text("page_gestures", text("workspace." + mode.id())))));
            tab.setOnClick(event -> {
                // Right click folds the workspace area, left click switches to this page.
                preferences.folded = event.button == 1;
                // Only a left click on a different tab asks the server to switch. A left click on
                // the active tab just unfolds it, and a right click folds whichever page is
                // active.
                if (event.button == 0 && !workspace.equals(mode.id())) request.accept("workspace", string("id", mode.id()));
                geometry(screenWidth, screenHeight);
                preferences.save();
            });
            if (!mode.supportsEncoding()) {
                // Caps the name at 50 characters; every accepted edit is sent at once as a "name"
                // request.
                field(root, "name").setTextRegexValidator(".{0,50}")
                        .setTextResponder(value -> request.accept("name", string("value", value)));
                button(root, "boost_down", () -> boost(-1));
                button(root, "boost_up", () -> boost(1));
                continue;
            }
            // Stonecutting pages get no clear button; `apply` also skips the clear tooltip for
            // them.
            if (mode != TerminalWorkspace.STONECUTTING) {
                TerminalUiLayout.require(root, "clear", Button.class).setOnClick(event -> {
                    if (event.button == 0) request.accept("clear", booleanValue("to_network", preferences.shiftClickToNetwork));
                });
                element(root, "clear").style(style -> style.tooltips(TerminalTooltipLines.split(
                        ButtonToolTips.Clear.text(), ButtonToolTips.ClearSettings.text())));
            }
            button(root, "encoding", () -> {
                // Marks that the next "encode" result should open the upload popup if encoding
                // succeeded.
                pendingEncode = true;
                request.accept("encode", new CompoundTag());
            });
            if (mode == TerminalWorkspace.CRAFTING) {
                button(root, "substitutes", () -> request.accept("substitutes", new CompoundTag()));
                button(root, "fluid_substitutes", () -> request.accept("fluid_substitutes", new CompoundTag()));
            } else if (mode == TerminalWorkspace.SMITHING) {
                button(root, "substitutes", () -> request.accept("substitutes", new CompoundTag()));
            } else if (mode == TerminalWorkspace.PROCESSING) {
                button(root, "record_type", () -> request.accept("record_type", new CompoundTag()));
            }
        }
        // Both lookups rely on the "processing" and "crafting" pages created in the loop above.
        processingUi = new TerminalProcessingControlsUi(element(workspaces.get("processing"), "processing_amounts"), request);
        craftingRecipesUi = new TerminalCraftingRecipesUi(element(workspaces.get("crafting"), "crafting_choices"), registries, request);
        // Every popup gets its translated title and a close tooltip. The specialised controllers
        // below then take over their roots.
        for (var name : new String[] { "magnet", "filters", "quantity", "upload", "key_types", "settings", "maintenance" }) {
            var root = TerminalUiLayout.popup(name);
            subWindows.add(name, root);
            label(root, "popup_title").setText(text(name));
            element(root, "close").style(style -> style.tooltips(TerminalTooltipLines.split(
                    text("close"), text("hold_to_drag"))));
        }
        uploadUi = new TerminalPatternUploadUi(subWindows.root("upload"), registries, this::networkAction);
        // A saved upload size is floored to 104 by 140, the same minimum given to `resizable`.
        if (preferences.uploadPanel != null) uploadUi.resize(Math.max(104, preferences.uploadPanel.width()), Math.max(140, preferences.uploadPanel.height()));
        subWindows.resizable("upload", 104, 140, uploadUi::resize);
        // Stores the upload popup's position as percentages with its size, so `geometry` can
        // restore it on another screen size.
        subWindows.onGeometryChanged("upload", geometry -> {
            preferences.uploadPanel = new TerminalClientPreferences.UploadPanel(
                    geometry.xPercent(), geometry.yPercent(), geometry.width(), geometry.height());
            preferences.save();
        });
        keyTypeUi = new TerminalKeyTypeUi(subWindows.root("key_types"), keyTypeSelection);
        settingsUi = new TerminalSettingsUi(subWindows.root("settings"), search::tick);
        processingScrollbar = TerminalUiLayout.require(workspaces.get("processing"), "pattern_scroll", Scroller.Vertical.class);
        configureProcessingScrollbar();
        // The wheel over either processing grid scrolls one row: up for positive delta, down
        // otherwise.
        for (var host : new String[] { "inputs", "outputs" })
            element(workspaces.get("processing"), host).addEventListener("mouseWheel", event -> {
                scrollProcessing(event.deltaY > 0 ? -1 : 1);
                event.stopPropagation();
            });
        stonecuttingScrollbar = TerminalUiLayout.require(
                workspaces.get("stonecutting"), "recipe_scroll", Scroller.Vertical.class);
        configureStonecuttingScrollbar();
        element(workspaces.get("stonecutting"), "recipes").addEventListener("mouseWheel", event -> {
            scrollStonecutting(event.deltaY > 0 ? -1 : 1);
            event.stopPropagation();
        });
        var filters = subWindows.root("filters");
        magnetUi = new TerminalMagnetUi(subWindows.root("magnet"), filters, request,
                () -> open("filters", "magnet"));
        maintenanceUi = new TerminalMaintenanceUi(subWindows.root("maintenance"), registries, request);
        // The magnet filter grids have 27 cells in 9 columns, i.e. three rows each, and every
        // click is a ghost interaction.
        createCells(element(filters, "pickup"), pickup, 27, 9, (index, event) ->
                ghost("pickup", index, event.button));
        createCells(element(filters, "insert"), insert, 27, 9, (index, event) ->
                ghost("insert", index, event.button));
        // The quantity popup closes itself through `closePopup("quantity")`, and its extra hit
        // area keeps clicks on it counted as inside that popup.
        amountUi = new TerminalAmountUi(subWindows.root("quantity"), registries, request, () -> closePopup("quantity"));
        subWindows.extraHitArea("quantity", amountUi::contains);
        // Builds the cells for the initial "crafting" page; the first `apply` only rebuilds if the
        // snapshot names another page.
        refreshWorkCells();
    }

    /**
     * Processing scrolling has a fixed maximum of 24 rows, so one wheel step (delta 1/24) moves
     * exactly one row.
     */
    private void configureProcessingScrollbar() {
        int maximumRow = 24;
        processingScrollbar.setRange(0, 1);
        processingScrollbar.setScrollBarSize(27.777779F);
        processingScrollbar.scrollerStyle(style -> style.scrollDelta(1F / maximumRow));
        // Passes false so the listener does not write the value back into the scrollbar that
        // produced it.
        processingScrollbar.setOnValueChanged(value -> setProcessingScrollRow(Math.round(value * maximumRow),
                false));
        setProcessingScrollRow(processingScrollRow, true);
    }

    /**
     * The maximum is recomputed on each change because the recipe count comes from the latest
     * snapshot.
     */
    private void configureStonecuttingScrollbar() {
        stonecuttingScrollbar.setRange(0, 1);
        stonecuttingScrollbar.setOnValueChanged(value -> {
            int maximumRow = maximumStonecuttingScrollRow();
            setStonecuttingScrollRow(Math.round(value * maximumRow), false);
            refreshStonecuttingRecipes();
        });
    }

    private void scrollProcessing(int rows) {
        setProcessingScrollRow(processingScrollRow + rows, true);
    }

    /**
     * Lays inputs out three per row and outputs one per row, shifted up by the scroll row; only
     * rows within the three-row window stay visible. For example, at row 2, input 7 has slot row
     * 2, so it sits at x 18, y 0 and is visible, while input 4 has slot row 1, lands at y -18 and
     * is hidden.
     */
    private void setProcessingScrollRow(int row, boolean updateScrollbar) {
        int maximumRow = 24;
        processingScrollRow = Math.clamp(row, 0, maximumRow);
        if (updateScrollbar)
            processingScrollbar.setNormalizedValue((float) processingScrollRow / maximumRow, false);
        // Only three rows of pattern slots are shown at a time; the rest are shifted out and hidden.
        for (int index = 0; index < inputs.size(); index++) {
            int slotRow = index / 3;
            TerminalUiLayout.at(inputs.get(index), index % 3 * 18,
                    (slotRow - processingScrollRow) * 18, 18, 18);
            inputs.get(index).setVisible(slotRow >= processingScrollRow
                    && slotRow < processingScrollRow + 3);
        }
        for (int index = 0; index < outputs.size(); index++) {
            TerminalUiLayout.at(outputs.get(index), 0,
                    (index - processingScrollRow) * 18, 18, 18);
            outputs.get(index).setVisible(index >= processingScrollRow
                    && index < processingScrollRow + 3);
        }
    }

    private void scrollStonecutting(int rows) {
        setStonecuttingScrollRow(stonecuttingScrollRow + rows, true);
        refreshStonecuttingRecipes();
    }

    /**
     * Recomputes the limit from the snapshot on every call. When the recipes fit in two rows the
     * limit is 0, so the scrollbar is disabled and marked inactive, hit testing is turned off, and
     * the delta falls back to 1 instead of dividing by zero.
     */
    private void setStonecuttingScrollRow(int row, boolean updateScrollbar) {
        int maximumRow = maximumStonecuttingScrollRow();
        stonecuttingScrollRow = Math.clamp(row, 0, maximumRow);
        stonecuttingScrollbar.setActive(maximumRow > 0);
        stateClass(stonecuttingScrollbar, "inactive-scroll", maximumRow == 0);
        stonecuttingScrollbar.setScrollBarSize(32.608696F);
        stonecuttingScrollbar.scrollerStyle(style -> style.scrollDelta(
                maximumRow == 0 ? 1 : 1F / maximumRow));
        if (updateScrollbar)
            stonecuttingScrollbar.setNormalizedValue(maximumRow == 0 ? 0 : (float) stonecuttingScrollRow / maximumRow, false);
        stonecuttingScrollbar.selfAndAllChildren().forEach(element -> element.setAllowHitTest(maximumRow > 0 &&
                !element.hasClass("scrollbar-decoration")));
    }

    /**
     * For example, 12 recipes give (12 + 4) / 5 = 3 rows, so the scroll limit is 1; 0 to 10
     * recipes give a limit of 0.
     */
    private int maximumStonecuttingScrollRow() {
        // Five recipes per row, two rows visible.
        int totalRows = (snapshot.getInt("recipe_count") + 5 - 1) / 5;
        return Math.max(0, totalRows - 2);
    }

    private void boost(int direction) {
        // Ctrl takes precedence over shift. The sum is done in long arithmetic and clamped to
        // 0..254, so 250 plus a shift step of 10 sends 254.
        int step = UIElement.isCtrlDown() ? 100 : UIElement.isShiftDown() ? 10 : 1;
        request.accept("boost", number("value", Math.clamp(
        snapshot.getCompound("work").getInt("boost") + (long) direction * step, 0, 254)));
    }

    /**
     * Rebuilds the saved disabled list as the complement of the enabled set, then re-projects with
     * `view(false)` so the first visible entry stays put.
     */
    private void keyTypesChanged() {
        enabledKeyTypes = new ObjectOpenHashSet<>(keyTypeSelection.enabledSet());
        preferences.disabledKeyTypes.clear();
        for (var type : AEKeyTypes.getAll()) if (!enabledKeyTypes.contains(type))
            preferences.disabledKeyTypes.add(type.getId().toString());
        preferences.save();
        view(false);
    }

    /**
     * Re-projects storage through search, sort, direction, filter, enabled types and pinned keys,
     * then restores the scroll position and refreshes the grid, scrollbar and toolbar tooltips and
     * state classes. With `reset`, it returns to the top.
     */
    public void view(boolean reset) {
        var previous = storageIndex.projected();
        // Keep the first visible entry in place when the projection changes.
        var anchor = reset || offset >= previous.size() ? null : previous.get(offset).key();
        // Binding must precede `project`, which reads `pinnedUi.visibleKeys()`.
        pinnedUi.bind(storageIndex, snapshot.getBoolean("connected"), filter.equals("craftable"));
        storageIndex.project(search.query(), sort, descending, filter, enabledKeyTypes, pinnedUi.visibleKeys());
        var projected = storageIndex.projected();
        if (reset) offset = 0;
        else if (previous != projected && anchor != null) for (int index = 0; index < projected.size(); index++)
            if (projected.get(index).key().equals(anchor)) {
                offset = index;
                break;
            }
        offset = viewport.clampOffset(offset, projected.size());
        fillStorage();
        updateScrollbar();
        refreshSearchTooltip();
        tooltip(window, "sort", text("sort." + sort));
        tooltip(window, "direction", text(descending ? "descending" : "ascending"));
        tooltip(window, "display", text("display." + filter));
        // Shows "all" when every type is enabled, the type's own name when exactly one is, and
        // otherwise a count.
        var typeDescription = enabledKeyTypes.size() == AEKeyTypes.getAll().size() ? text("type.all")
                : enabledKeyTypes.size() == 1 ? enabledKeyTypes.iterator().next().getDescription()
                : text("type.selected", enabledKeyTypes.size());
        tooltip(window, "type", text("type", typeDescription));
        tooltip(window, "pins", text("pins", pinnedUi.rows()));
        tooltip(window, "tasks", text("tasks").copy().append("\n").append(connectionStatus()));
        stateClass(element(window, "sort"), "sort-amount", sort.equals("amount"));
        stateClass(element(window, "sort"), "sort-mod", sort.equals("mod"));
        stateClass(element(window, "direction"), "descending", descending);
        stateClass(element(window, "display"), "stored-only", filter.equals("stored"));
        stateClass(element(window, "display"), "craftable-only", filter.equals("craftable"));
    }

    /**
     * Lists the search syntax hints and, while the storage index is still loading, adds a
     * loaded/total progress line.
     */
    private void refreshSearchTooltip() {
        var lines = new ObjectArrayList<Component>(ObjectImmutableList.of(
                GuiText.SearchTooltip.text(),
                GuiText.SearchTooltipModId.text().withStyle(ChatFormatting.GRAY),
                GuiText.SearchTooltipTag.text().withStyle(ChatFormatting.GRAY),
                GuiText.SearchTooltipToolTips.text().withStyle(ChatFormatting.GRAY),
                GuiText.SearchTooltipItemId.text().withStyle(ChatFormatting.GRAY)));
        if (storageIndex.pending()) lines.add(text("storage_loading", storageIndex.loaded(), storageIndex.total())
                .copy().withStyle(ChatFormatting.GRAY));
        field(window, "search").style(style -> style.tooltips(TerminalTooltipLines.wrap(SEARCH_TOOLTIP_WIDTH,
                lines.toArray(Component[]::new))));
    }

    /**
     * Applies one server snapshot. A page change cancels drags and rebuilds the work cells and
     * geometry first. Storage, input, output, pattern and result cells, page controls, pins,
     * popups and the encode follow-up are then refreshed from the new data.
     */
    public void apply(CompoundTag value) {
        var rebuild = !workspace.equals(value.getString("workspace"));
        // Copied, so later changes to the caller's tag do not alter the stored snapshot.
        snapshot = value.copy();
        workspace = value.getString("workspace");
        if (rebuild) {
            // Drags are cancelled before the cells are rebuilt, because the drag previews belong
            // to the old input cells.
            cancelSlotInput();
            refreshWorkCells();
            geometry(screenWidth, screenHeight);
        }
        maintenanceUi.refresh(value.getCompound("maintenance"), value.getInt("maintenance_delete_selection"));
        for (var entry : workspaces.object2ObjectEntrySet()) {
            entry.getValue().setVisible(entry.getKey().equals(workspace));
            var tab = element(window, "tab_" + entry.getKey());
            // No tab is marked selected while the page area is folded.
            stateClass(tab, "selected", !preferences.folded && entry.getKey().equals(workspace));
        }
        // The index must be updated before the loop below, which looks up craftable flags in it.
        storageIndex.apply(value, registries);
        var work = value.getCompound("work");
        var realInputs = work.getList("items", Tag.TAG_COMPOUND);
        var configuredInputs = work.getList("ghost_inputs", Tag.TAG_COMPOUND);
        // A real item in a slot wins over the configured ghost for that slot. The cell is
        // configurable only when it holds no real item and the page is not the anvil.
        for (int index = 0; index < inputs.size(); index++) {
            var actual = physical(realInputs.getCompound(index));
            var stack = actual != null ? actual : generic(configuredInputs.getCompound(index));
            var entry = stack == null ? null : storageIndex.entry(stack.what());
            inputs.get(index).entry(stack, entry != null && entry.craftable());
            inputs.get(index).configurable(!workspace.equals("anvil") && actual == null);
        }
        setCells(outputs, work.getList("ghost_outputs", Tag.TAG_COMPOUND), true);
        if (!encodedPatterns.isEmpty()) encodedPatterns.getFirst()
                .entry(physical(work.getList("patterns", Tag.TAG_COMPOUND).getCompound(0)), false);
        if (blankPattern != null) {
            blankPattern.entry(value.getLong("blank_patterns"), value.getBoolean("blank_patterns_craftable"));
            blankPattern.setActive(value.getBoolean("connected"));
        }
        var active = workspaces.get(workspace);
        if (workspace.equals("stonecutting")) {
            // Scroll so the selected recipe stays within the two visible rows.
            int selectedRow = work.getInt("recipe") / 5;
            if (selectedRow < stonecuttingScrollRow)
                setStonecuttingScrollRow(selectedRow, true);
            else if (selectedRow >= stonecuttingScrollRow + 2)
                setStonecuttingScrollRow(selectedRow - 2 + 1, true);
            refreshStonecuttingRecipes();
        } else if (!workspace.equals("processing")) {
            // The result cell is the single child created by `refreshWorkCells`; stonecutting and
            // processing pages have none, which is why they are excluded here.
            var result = (TerminalResourceCell) element(active, "result").getChildren().getFirst();
            result.entry(physical(value.getCompound("result")), false);
            if (workspace.equals("crafting")) craftingRecipesUi.apply(value);
            if (workspace.equals("anvil")) {
                // The field is left alone while focused, so incoming snapshots do not overwrite
                // text the player is typing.
                if (!field(active, "name").isFocused())
                    field(active, "name").setText(work.getString("name"), false);
                label(active, "anvil_status").setText(Component.translatable(
                        "gui.data_energistics.me_digital_anvil." + (result.stack() == null ? "invalid" : "cost"),
                        value.getLong("anvil_energy"), value.getLong("anvil_levels")));
                element(active, "anvil_status").style(style -> style.tooltips(
                        TerminalTooltipLines.split(
                        text("anvil_cost", value.getLong("anvil_energy"), value.getLong("anvil_levels")),
                        Component.translatable("gui.data_energistics.me_digital_anvil.boost", work.getInt("boost")))));
                // Boost buttons work only with the unrestricted-levels upgrade and only while the
                // boost is inside 0..254.
                var levels = DigitalAnvilUpgrade.UNRESTRICTED_LEVELS.enabled(value.getInt("anvil_upgrades"));
                element(active, "boost_down").setActive(levels && work.getInt("boost") > 0);
                element(active, "boost_up").setActive(levels && work.getInt("boost") < 254);
                result.style(style -> style.tooltips(TerminalTooltipLines.split(
                        text("anvil_cost", value.getLong("anvil_energy"), value.getLong("anvil_levels")))));
            }
            // The anvil result is clickable only while connected; other pages keep their result
            // active.
            result.setActive(!workspace.equals("anvil") || value.getBoolean("connected"));
        }
        if (!workspace.equals("anvil")) {
            tooltip(active, "encoding", text("encode_action"));
            var substitutes = value.getBoolean("substitutes");
            var fluidSubstitutes = value.getBoolean("fluid_substitutes");
            if (workspace.equals("crafting") || workspace.equals("smithing")) {
                stateClass(element(active, "substitutes"), "option-enabled", substitutes);
                tooltip(active, "substitutes", text(substitutes ? "substitutes_on" : "substitutes_off"));
            }
            if (workspace.equals("crafting")) {
                stateClass(element(active, "fluid_substitutes"), "option-enabled", fluidSubstitutes);
                tooltip(active, "fluid_substitutes",
                        text(fluidSubstitutes ? "fluid_substitutes_on" : "fluid_substitutes_off"));
            }
            if (workspace.equals("processing")) {
                var recordType = value.getBoolean("record_recipe_type");
                stateClass(element(active, "record_type"), "option-enabled", recordType);
                var context = work.getCompound("context");
                var type = context.getString("type");
                // An empty context type shows the "none" text; the recipe id falls back to a dash
                // when absent.
                var recipeType = type.isEmpty() ? text("context_none")
                        : PatternProviderRecipeTypeNames.resolveDisplayName(ResourceLocation.parse(type));
                var transfer = text("transfer_details", recipeType,
                        context.getString("recipe").isEmpty() ? "—" : context.getString("recipe"));
                element(active, "record_type").style(style -> style.tooltips(TerminalTooltipLines.split(
                        Component.translatable("button.data_energistics.pattern_encoding_recipe_type_toggle."
                                + (recordType ? "enabled" : "disabled")), transfer)));
            }
        }
        if (!workspace.equals("anvil") && !workspace.equals("stonecutting")) {
            var clearTooltip = new ObjectArrayList<Component>(ObjectImmutableList.of(
                    ButtonToolTips.Clear.text(), ButtonToolTips.ClearSettings.text()));
            // After a clear, a server message is appended to the clear tooltip; a clear without a
            // message on the processing page scrolls back to the top.
            if (value.getString("action").equals("clear")) {
                var message = value.getString("message");
                if (!message.isEmpty()) clearTooltip.add(text("message." + message));
                else if (workspace.equals("processing")) setProcessingScrollRow(0, true);
            }
            element(active, "clear").style(style -> style.tooltips(
                    TerminalTooltipLines.split(clearTooltip).toArray(Component[]::new)));
        }
        var pinsChanged = pinnedUi.apply(value.getCompound("pins"));
        // Geometry is recomputed before `view` when pins changed, so the grid has the right number
        // of cells when it is refilled.
        if (pinnedUi.refreshAutomatic(storageIndex) || pinsChanged) geometry(screenWidth, screenHeight);
        view(false);
        element(window, "tasks").setActive(value.getBoolean("connected"));
        refreshMagnet();
        uploadUi.apply(value);
        processingUi.apply(value);
        amountUi.apply(value);
        // Only the snapshot answering this client's own encode request counts; a successful result
        // opens the upload popup.
        if (pendingEncode && value.getString("action").equals("encode")) {
            pendingEncode = false;
            if (value.getString("message").equals("encoded")) open("upload");
        }
        // Runs once, on the first snapshot. A closed overlay reports `visible=false`; an open one
        // sends nothing here.
        if (!visibilitySent) {
            visibilitySent = true;
            if (!visible) request.accept("visible", booleanValue("value", false));
        }
    }

    public void searchOpened() {
        search.open(visible);
    }

    public void tick() {
        // Search ticks only while the overlay is shown; upload and automatic pins tick regardless.
        if (visible) search.tick();
        uploadUi.tick();
        // Automatic pins may change row count over time, so a change triggers geometry and a
        // refill.
        if (pinnedUi.refreshAutomatic(storageIndex)) {
            geometry(screenWidth, screenHeight);
            view(false);
        }
    }

    /**
     * Lets the search and pinned controllers persist their state when the overlay is torn down.
     */
    public void removed() {
        search.remember();
        pinnedUi.removed();
    }

    /**
     * Rebuilds every work cell for the current page from scratch. Processing uses pattern slot
     * counts, anvil inputs use 2 columns and other pages 3. Encoding pages add blank and encoded
     * pattern cells; the remaining pages, except stonecutting and processing, add a result cell,
     * and stonecutting adds its ten recipe cells.
     */
    private void refreshWorkCells() {
        inputs.clear();
        outputs.clear();
        encodedPatterns.clear();
        blankPattern = null;
        var root = workspaces.get(workspace);
        var mode = TerminalWorkspace.byId(workspace);
        int inputCount = mode == TerminalWorkspace.PROCESSING
                ? mode.patternInputSlots() : mode.inputSlots();
        createCells(element(root, "inputs"), inputs, inputCount, mode == TerminalWorkspace.ANVIL ? 2 : 3, (index, event) -> {
            // Decided at click time from the latest snapshot. Processing cells are always ghosts,
            // pages without encoding always use real slots, and encoding pages use the real slot
            // if it holds an item or the cursor carries one.
            var actual = !snapshot.getCompound("work").getList("items", Tag.TAG_COMPOUND)
                    .getCompound(index).isEmpty();
            // Real slots are used unless the cell only holds a configured (ghost) ingredient.
            if (mode != TerminalWorkspace.PROCESSING && (!mode.supportsEncoding() || actual
                            || !Objects.requireNonNull(Minecraft.getInstance().player).containerMenu
                                    .getCarried().isEmpty())) slot("inputs", index, event.button);
            else ghost("inputs", index, event.button);
        });
        inputs.forEach(cell -> cell.addClass("embedded-cell"));
        // With two columns the second input would sit at x 18; moving it to 36 leaves an empty
        // column between the two anvil inputs.
        if (mode == TerminalWorkspace.ANVIL)
            TerminalUiLayout.at(inputs.get(1), 36, 0, 18, 18);
        createCells(element(root, "outputs"), outputs,
                mode == TerminalWorkspace.PROCESSING ? mode.patternOutputSlots() : 0, 1, (index, event) ->
                ghost("outputs", index, event.button));
        // Applies the page default; `apply` then narrows it per cell depending on whether a real
        // item is present.
        inputs.forEach(cell -> cell.configurable(mode.supportsEncoding()));
        outputs.forEach(cell -> cell.configurable(true));
        outputs.forEach(cell -> cell.addClass("embedded-cell"));
        if (mode.supportsEncoding()) {
            var blanks = element(root, "blank_pattern");
            blanks.clearAllChildren();
            blankPattern = TerminalUiLayout.at(new TerminalBlankPatternCell(this::blankPatternClick), 0, 0, 18, 18);
            blanks.addChild(blankPattern);
            // The encoded cell is a real slot and always reports index 0.
            createCells(element(root, "encoded"), encodedPatterns, 1, 1, (index, event) ->
                    slot("encoded", 0, event.button));
            encodedPatterns.forEach(cell -> {
                cell.encodedPattern();
                cell.actionHint(text("encoded_gestures"));
            });
        }
        if (mode != TerminalWorkspace.STONECUTTING && mode != TerminalWorkspace.PROCESSING) {
            var result = new ObjectArrayList<TerminalResourceCell>();
        createCells(element(root, "result"), result, 1, 1, (index, event) -> {
            // Only a left click takes the result; shift is forwarded so the server can distinguish
            // it.
            if (event.button != 0) return;
            var data = new CompoundTag();
            data.putBoolean("shift", UIElement.isShiftDown());
            request.accept("result", data);
        });
            if (mode != TerminalWorkspace.PROCESSING) result.getFirst().addClass("embedded-cell");
        }
        if (mode == TerminalWorkspace.STONECUTTING) {
            var recipes = element(root, "recipes");
            recipes.clearAllChildren();
            stonecuttingRecipes.clear();
            // Ten cells in 5 columns, each 18 by 22; for example, cell 7 lands at x 36, y 22.
            for (int index = 0; index < 10; index++) {
                int slot = index;
                var cell = TerminalUiLayout.at(new TerminalStonecuttingRecipeCell(event -> stonecuttingRecipeClick(slot, event)),
                        index % 5 * 18,
                        index / 5 * 22, 18, 22);
                stonecuttingRecipes.add(cell);
                recipes.addChild(cell);
            }
            setStonecuttingScrollRow(stonecuttingScrollRow, true);
        }
        if (mode == TerminalWorkspace.PROCESSING)
            setProcessingScrollRow(processingScrollRow, true);
    }

    /**
     * Looks up stonecutting recipes on the client for the first input's item, or for an empty
     * stack if none. Recipes are sorted by id so the order is stable, and the ten cells are filled
     * from the current scroll row. A cell is highlighted when its absolute index equals the
     * snapshot's selected "recipe".
     */
    private void refreshStonecuttingRecipes() {
        var level = Objects.requireNonNull(Minecraft.getInstance().level);
        var ingredient = inputs.getFirst().stack();
        var input = ingredient != null && ingredient.what() instanceof AEItemKey key
                ? key.toStack(1) : ItemStack.EMPTY;
        var recipeInput = new SingleRecipeInput(input);
        var recipes = new ObjectArrayList<>(level.getRecipeManager()
                .getRecipesFor(RecipeType.STONECUTTING, recipeInput, level));
        recipes.sort(Comparator.comparing(recipe -> recipe.id().toString()));
        int selected = snapshot.getCompound("work").getInt("recipe");
        // Re-clamps the scroll row first, since the recipe count may have shrunk since the last
        // scroll.
        setStonecuttingScrollRow(stonecuttingScrollRow, true);
        int first = stonecuttingScrollRow * 5;
        for (int index = 0; index < stonecuttingRecipes.size(); index++) {
            // For example, at scroll row 1 the first shown recipe is index 5, so cell 3 shows
            // recipe 8; cells past the end show an empty stack.
            var output = first + index < recipes.size()
                    ? recipes.get(first + index).value().assemble(recipeInput, registries) : ItemStack.EMPTY;
            stonecuttingRecipes.get(index).entry(output, first + index == selected && !output.isEmpty());
        }
    }

    /**
     * Converts the cell to an absolute recipe index and ignores cells past `recipe_count`. A left
     * click sends "cut"; a right click sends "recipe" and plays the selection sound locally.
     */
    private void stonecuttingRecipeClick(int index, UIEvent event) {
        int selected = stonecuttingScrollRow * 5 + index;
        if (selected >= snapshot.getInt("recipe_count")) return;
        if (event.button == 0)
            request.accept("cut", number("index", selected));
        else if (event.button == 1) {
            request.accept("recipe", number("index", selected));
            Minecraft.getInstance().getSoundManager()
                    .play(SimpleSoundInstance.forUI(SoundEvents.UI_STONECUTTER_SELECT_RECIPE, 1));
        }
    }

    private void blankPatternClick(UIEvent event) {
        // Middle click or ctrl + left click requests crafting of blank patterns.
        if (event.button == 2 || event.button == 0 && UIElement.isCtrlDown()) {
            // Ctrl+left or a middle click sends nothing when blank patterns are not craftable;
            // every other button goes to "blank_pattern".
            if (snapshot.getBoolean("blank_patterns_craftable"))
                networkAction("craft_request", key(AEItemKey.of(AEItems.BLANK_PATTERN)));
        } else networkAction("blank_pattern", number("button", event.button));
    }

    private void slot(String inventory, int index, int button) {
        // The pick-item binding is allowed on any mouse button; apart from it only left and right
        // are forwarded.
        var pick = Minecraft.getInstance().options.keyPickItem.matchesMouse(button);
        if (!pick && (button < 0 || button > 1)) return;
        var data = string("inventory", inventory);
        data.putString("workspace", workspace);
        data.putInt("index", index);
        data.putInt("button", button);
        data.putBoolean("shift", UIElement.isShiftDown());
        data.putBoolean("to_network", preferences.shiftClickToNetwork);
        if (pick) data.putString("shortcut", "clone");
        request.accept("slot", data);
    }

    /**
     * Turns a click on a configurable cell into either an amount edit or a ghost request.
     * Shift-left on a filled filter or processing cell, or the pick key on a processing cell,
     * opens the quantity popup, as a child of the filters popup unless it is processing. Otherwise
     * left sends pickup-or-set-down and right sends split-or-place-single.
     */
    private void ghost(String inventory, int index, int button) {
        var cells = inventory.equals("pickup") ? pickup
                : inventory.equals("insert") ? insert
                : inventory.equals("outputs") ? outputs : inputs;
        var entry = cells.get(index).stack();
        boolean processing = workspace.equals("processing")
                && (inventory.equals("inputs") || inventory.equals("outputs"));
        boolean pick = Minecraft.getInstance().options.keyPickItem.matchesMouse(button);
        if (entry != null && (processing || inventory.equals("pickup") || inventory.equals("insert"))
                && (pick && processing || button == 0 && UIElement.isShiftDown())) {
            amountUi.edit(inventory, index, entry, processing, snapshot.getCompound("work"));
            open("quantity", processing ? null : "filters");
            return;
        }
        if (pick || button < 0 || button > 1) return;
        var data = string("inventory", inventory);
        data.putInt("index", index);
        data.putInt("button", button);
        data.putString("interaction", (button == 0 ? InventoryAction.PICKUP_OR_SET_DOWN
                : InventoryAction.SPLIT_OR_PLACE_SINGLE).name());
        request.accept("ghost", data);
    }

    /**
     * Starts a mouse drag that carries an item. Shift, the pick key, other buttons and an empty
     * cursor are refused. A ghost target takes priority; otherwise the press must land on a
     * physical input, and `dragSlots` runs at once so the starting slot is included.
     */
    public boolean beginSlotInput(double x, double y, int button, ItemStack carried) {
        cancelSlotInput();
        var minecraft = Minecraft.getInstance();
        if (button < 0 || button > 1 || minecraft.options.keyPickItem.matchesMouse(button)
                || UIElement.isShiftDown() || carried.isEmpty()) return false;
        var ghostTarget = ghostDragTarget(x, y);
        if (ghostTarget != null) {
            ghostDrag.begin(ghostTarget, button);
            return true;
        }
        int index = physicalInputAt(x, y);
        if (index < 0) return false;
        itemDrag.begin(workspace, button, carried);
        dragSlots(x, y, button);
        return true;
    }

    public boolean dragSlots(double x, double y, int button) {
        var ghostTarget = ghostDragTarget(x, y);
        // A pending storage click turns into a ghost drag once it reaches a ghost target.
        if (storageReleaseButton == button && ghostTarget != null) {
            storageReleaseButton = -1;
            ghostDrag.begin(ghostTarget, button);
        }
        // An active ghost drag claims the motion and the item drag is not consulted.
        if (ghostDrag.drag(ghostTarget, button)) return true;
        int index = physicalInputAt(x, y);
        var current = index < 0 ? ItemStack.EMPTY : inputStack(index);
        var dragging = itemDrag.drag(index, current, button);
        // While the item drag is running, every input cell shows the preview the drag computes for
        // it.
        if (dragging) for (int slot = 0; slot < inputs.size(); slot++)
            inputs.get(slot).dragPreview(itemDrag.preview(slot));
        return dragging;
    }

    public boolean releaseSlots(double x, double y, int button) {
        // The ghost drag is tried first; the item drag releases only if that one did not.
        var released = ghostDrag.release(ghostDragTarget(x, y), button)
                || itemDrag.release(physicalInputAt(x, y), button, preferences.shiftClickToNetwork);
        if (released) cancelSlotInput();
        return released;
    }

    /**
     * Cancels both drag kinds and clears every input preview; run before cells are rebuilt or
     * popups change.
     */
    public void cancelSlotInput() {
        ghostDrag.cancel();
        itemDrag.cancel();
        for (var cell : inputs) cell.dragPreview(null);
    }

    public ItemStack carriedPreview(ItemStack carried) {
        return itemDrag.cursor(carried);
    }

    private int physicalInputAt(double x, double y) {
        // No physical input is reachable while hidden, folded, on the processing page (whose
        // inputs are ghosts) or under a popup.
        if (!visible || preferences.folded || workspace.equals("processing") || subWindows.contains(x, y)) return -1;
        for (int index = 0; index < inputs.size(); index++)
            if (inputs.get(index).isActive() && over(inputs.get(index), x, y)) return index;
        return -1;
    }

    private ItemStack inputStack(int index) {
        // Reads the real item from the snapshot; a missing slot entry parses as an empty stack.
        return ItemStack.parseOptional(registries,
                snapshot.getCompound("work").getList("items", Tag.TAG_COMPOUND).getCompound(index));
    }

    private TerminalGhostDrag.@Nullable Target ghostDragTarget(double x, double y) {
        // Non-processing inputs are physical slots handled by the item drag, so they are skipped
        // as ghost targets.
        for (var target : ghostTargets()) if ((workspace.equals("processing") || !target.inventory().equals("inputs"))
                    && target.area().contains((int) x, (int) y))
                return new TerminalGhostDrag.Target(target.inventory(), target.index());
        return null;
    }

    /**
     * Refreshes the magnet popup and its filter grids only when the magnet data or unlock state
     * changed. Filter cells are active and configurable only while unlocked.
     */
    private void refreshMagnet() {
        var magnet = snapshot.getCompound("magnet");
        var unlocked = snapshot.getBoolean("magnet_unlocked");
        if (magnet.equals(previousMagnet) && unlocked == previousMagnetUnlocked) return;
        previousMagnet = magnet.copy();
        previousMagnetUnlocked = unlocked;
        var root = subWindows.root("magnet");
        var title = text("magnet");
        label(root, "popup_title").setText(title);
        tooltip(window, "magnet", title);
        magnetUi.refresh(magnet, unlocked);
        setCells(pickup, magnet.getList("pickup", Tag.TAG_COMPOUND), true);
        setCells(insert, magnet.getList("insert", Tag.TAG_COMPOUND), true);
        pickup.forEach(cell -> {
            cell.setActive(unlocked);
            cell.configurable(unlocked);
        });
        insert.forEach(cell -> {
            cell.setActive(unlocked);
            cell.configurable(unlocked);
        });
    }

    /**
     * Lays out everything for a screen size. While the resize handle is dragged the viewport
     * resizes from its current state; otherwise it is computed from the saved position and size.
     * The clamped result is written back into the preferences, and storage cells are rebuilt or
     * repositioned when the cell layout changed. Popups are then placed, and the storage
     * projection is refreshed if the layout moved.
     */
    public void geometry(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        int operationWidth = TerminalUiLayout.operationWidth(TerminalWorkspace.byId(workspace));
        viewport = adjusting && resizing
                ? viewport.resize(width, height, preferences.width, preferences.height,
                preferences.folded, operationWidth, pinnedUi.rows(), pinnedUi.automaticCount())
                : TerminalViewportLayout.compute(width, height, preferences.xPercent,
                preferences.yPercent, preferences.width, preferences.height, visible, preferences.folded,
                operationWidth, pinnedUi.rows(), pinnedUi.automaticCount());
        var positionWidth = visible ? viewport.width() : 14;
        var positionHeight = visible ? viewport.height() : 14;
        // Stores the position as a fraction of the free space. For example, on an 800-wide screen
        // a 200-wide window at x 150 gives 150 / 600 = 0.25; when collapsed the 14-pixel entry
        // size is used instead.
        preferences.xPercent = width <= positionWidth ? 0
                : (float) viewport.x() / (width - positionWidth);
        preferences.yPercent = height <= positionHeight ? 0
                : (float) viewport.y() / (height - positionHeight);
        preferences.width = viewport.width();
        preferences.height = viewport.height();
        // Converts pixels to a percentage of the screen, e.g. x 150 on 800 is 18.75 percent; a
        // zero-sized screen yields 0.
        window.layout(style -> style.leftPercent(width == 0 ? 0 : viewport.x() * 100F / width)
                .topPercent(height == 0 ? 0 : viewport.y() * 100F / height)
                .width(viewport.width()).height(viewport.height()));
        TerminalUiLayout.resize(window, viewport);
        pinnedUi.layout(viewport);
        element(ui.rootElement, "entry").layout(style -> style.positionType(TaffyPosition.ABSOLUTE)
                .leftPercent(width == 0 ? 0 : viewport.x() * 100F / width)
                .topPercent(height == 0 ? 0 : viewport.y() * 100F / height)
                .width(14).height(14).paddingAll(0));
        element(window, "workspaces").setVisible(!preferences.folded);
        for (var mode : TerminalWorkspace.values())
            stateClass(element(window, "tab_" + mode.id()), "selected",
                    !preferences.folded && workspace.equals(mode.id()));
        int cells = viewport.cellCount();
        boolean projectionChanged = !positionedStorage.equals(viewport.cells());
        // A new cell count recreates the grid; resetting `boundCellCount` makes `fillStorage`
        // rebind every new cell.
        if (storage.size() != cells) {
            createCells(element(window, "storage"), storage, cells, viewport.columns(),
            (index, event) -> storageClick(storage.get(index), event));
            storage.forEach(cell -> {
                cell.storageCell(true);
                cell.addEventListener("mouseWheel", event -> storageScroll(cell, event));
            });
            boundCellCount = -1;
            fillStorage();
        }
        if (projectionChanged) {
            int columns = viewport.columns();
            var occupied = new IntOpenHashSet(viewport.cellCount());
            for (var cell : viewport.cells())
                occupied.add(cell.row() * columns + cell.column());
            // Draw an outline on each side of a cell that borders an empty grid position.
            for (int index = 0; index < storage.size(); index++) {
                var cell = viewport.cells().get(index);
                TerminalUiLayout.at(storage.get(index), cell.column() * 18, cell.row() * 18, 18, 18);
                int position = cell.row() * columns + cell.column();
                // For example, with 9 columns a cell at row 3, column 8 always gets a right edge
                // because it is in the last column. Its top edge depends on position 26 above
                // being empty, and row 0 always gets a top edge.
                storage.get(index).gridOutline(
                        cell.row() == 0 || cell.row() > viewport.pinnedRows()
                                && !occupied.contains(position - columns),
                        cell.column() == columns - 1 || !occupied.contains(position + 1),
                        !occupied.contains(position + columns),
                        cell.column() == 0 || !occupied.contains(position - 1));
            }
            positionedStorage = viewport.cells();
        }
        keyTypeUi.resize(width, height);
        uploadUi.fit(width, height);
        for (var name : subWindows.names()) {
            var keyTypesPopup = name.equals("key_types");
            var popupWidth = keyTypesPopup ? keyTypeUi.width()
                    : name.equals("upload") ? uploadUi.width() : TerminalUiLayout.popupWidth(name);
            var popupHeight = keyTypesPopup ? keyTypeUi.height()
                    : name.equals("upload") ? uploadUi.height() : TerminalUiLayout.popupHeight(name);
            var savedUpload = preferences.uploadPanel;
            // The upload popup returns to its saved fractional position; every other popup opens 3
            // pixels to the right of the main window's top edge.
            var preferred = name.equals("upload") && savedUpload != null
                    ? new Rect2i(Math.round(savedUpload.xPercent() * Math.max(0, width - popupWidth)),
                    Math.round(savedUpload.yPercent() * Math.max(0, height - popupHeight)),
                    popupWidth, popupHeight)
                    : new Rect2i(viewport.x() + viewport.width() + 3,
                    viewport.y(), popupWidth, popupHeight);
            subWindows.place(name, width, height, preferred, name.equals("quantity") ? 12 : 0, 0);
        }
        // Requires a snapshot carrying "enabled", so no projection refresh runs before server data
        // has arrived.
        if (projectionChanged && snapshot.contains("enabled")) {
            offset = viewport.clampOffset(offset, storageIndex.projected().size());
            view(false);
        }
        updateScrollbar();
        geometryDirty = true;
    }

    /**
     * Popup drags win first, and a press on a popup that does not start a drag is refused. Only a
     * left press can start a window drag. When collapsed it arms the entry button; when open it
     * grabs the resize or drag handle and records the starting geometry.
     */
    public boolean beginDrag(double x, double y, int button) {
        if (subWindows.beginDrag(x, y, button)) return true;
        if (subWindows.contains(x, y)) return false;
        if (button != 0) return false;
        if (!visible) {
            if (!over(element(ui.rootElement, "entry"), x, y)) return false;
            entryPressed = true;
            entryDragging = false;
            dragStartX = x;
            dragStartY = y;
            startX = viewport.x();
            startY = viewport.y();
            return true;
        }
        resizing = over(element(window, "resize"), x, y);
        adjusting = resizing || over(element(window, "drag"), x, y);
        if (!adjusting) return false;
        dragStartX = x;
        dragStartY = y;
        startX = viewport.x();
        startY = viewport.y();
        startWidth = preferences.width;
        startHeight = preferences.height;
        return true;
    }

    /**
     * The threshold is Euclidean: moving by (2, 2) is about 2.83 and does not start a move, while
     * (3, 0) does. A resize writes the new size into the preferences and lets `geometry` apply it.
     */
    public boolean drag(double x, double y) {
        if (subWindows.drag(x, y)) {
            geometryDirty = true;
            return true;
        }
        if (entryPressed) {
            // The collapsed entry button only starts moving after a small drag threshold.
            if (!entryDragging && Math.hypot(x - dragStartX, y - dragStartY) >= 3) {
                entryDragging = true;
                adjusting = true;
                resizing = false;
            }
            if (!entryDragging) return false;
            moveWindow(startX + (int) (x - dragStartX), startY + (int) (y - dragStartY));
            return true;
        }
        if (!adjusting) return false;
        if (resizing) {
            preferences.width = startWidth + (int) (x - dragStartX);
            preferences.height = startHeight + (int) (y - dragStartY);
        } else moveWindow(startX + (int) (x - dragStartX), startY + (int) (y - dragStartY));
        geometry(screenWidth, screenHeight);
        return true;
    }

    /**
     * An entry press released without moving opens the overlay. The end of a move or resize saves
     * the preferences once, not on every step.
     */
    public boolean endDrag() {
        if (subWindows.endDrag()) {
            geometryDirty = true;
            return true;
        }
        if (entryPressed) {
            entryPressed = false;
            if (!entryDragging) {
                visible(true);
                return true;
            }
            entryDragging = false;
        }
        if (!adjusting) return false;
        adjusting = false;
        preferences.save();
        return true;
    }

    public boolean adjusting() {
        return adjusting || subWindows.dragging();
    }

    /**
     * Cancels every drag and centres the 14-pixel entry button on the cursor, 7 being half its
     * size.
     */
    public void moveToMouse(double x, double y) {
        entryPressed = false;
        entryDragging = false;
        adjusting = false;
        resizing = false;
        subWindows.cancelDrag();
        moveWindow((int) Math.round(x) - 7, (int) Math.round(y) - 7);
        preferences.save();
    }

    /**
     * Read-and-clear, so each layout change is reported to the caller once.
     */
    public boolean takeGeometryDirty() {
        var dirty = geometryDirty;
        geometryDirty = false;
        return dirty;
    }

    public boolean contains(double x, double y) {
        // When collapsed only the entry button counts as inside the overlay.
        return visible ? mainContains(x, y) || subWindows.contains(x, y)
                : over(element(ui.rootElement, "entry"), x, y);
    }

    private boolean mainContains(double x, double y) {
        return visible && (over(element(window, "panel"), x, y)
                || over(element(window, "sidebar"), x, y)
                || over(element(window, "tabs"), x, y));
    }

    private ObjectList<Rect2i> mainRectangles() {
        return visible ? ObjectImmutableList.of(
                rect(element(window, "panel")), rect(element(window, "sidebar")),
                rect(element(window, "tabs"))) : ObjectImmutableList.of();
    }

    /**
     * True only while shown, connected and set to send shift-clicks to the network.
     */
    public boolean quickMoveToNetwork() {
        return visible && preferences.shiftClickToNetwork && snapshot.getBoolean("connected");
    }

    private void refreshDestination() {
        stateClass(element(window, "destination"), "option-enabled", preferences.shiftClickToNetwork);
        tooltip(window, "destination", text(preferences.shiftClickToNetwork ? "to_network" : "to_inventory"));
    }

    public @Nullable TerminalWorkspace encodingWorkspace() {
        var page = TerminalWorkspace.byId(workspace);
        // No encoding page is reported while hidden or folded.
        return visible && !preferences.folded && page.supportsEncoding() ? page : null;
    }

    /**
     * Ranks a key by stored amount, falling back to 1 when it is only craftable and 0 when
     * unknown. For example, 64 stored gives 64 and 0 stored but craftable gives 1.
     */
    public long ingredientRank(AEKey key) {
        var entry = storageIndex.entry(key);
        return entry == null ? 0 : entry.amount() > 0 ? entry.amount() : entry.craftable() ? 1 : 0;
    }

    /**
     * Puts the thumb at the current row over the maximum first row. For example, offset 27 with 9
     * columns is row 3, which gives 0.3 of a maximum of 10. With nothing to scroll the bar is
     * disabled and loses hit testing.
     */
    private void updateScrollbar() {
        int maximumRow = viewport.maximumFirstRow(storageIndex.projected().size());
        scrollbar.setNormalizedValue(maximumRow == 0 ? 0 : (float) (offset / viewport.columns()) / maximumRow, false);
        scrollbar.scrollerStyle(style -> style.scrollDelta(maximumRow == 0 ? 1 : 1F / maximumRow)
                .scrollBarSize(1500F / viewport.scrollHeight()));
        scrollbar.scrollBar.setActive(maximumRow > 0);
        stateClass(scrollbar, "inactive-scroll", maximumRow == 0);
        scrollbar.selfAndAllChildren().forEach(element -> {
            boolean interactive = maximumRow > 0 && !element.hasClass("scrollbar-decoration");
            element.setAllowHitTest(interactive);
        });
    }

    /**
     * Takes the projected slice starting at `offset` for as many entries as there are cells. For
     * example, 40 entries, offset 27 and 18 cells give entries 27 to 39, and the last 5 cells are
     * cleared. `Math.min(offset, end)` yields an empty slice when the offset lies past the end.
     */
    private void fillStorage() {
        var entries = storageIndex.projected();
        int end = Math.min(entries.size(), offset + storage.size());
        var next = new ObjectArrayList<TerminalStorageIndex.Entry>();
        for (int index = Math.min(offset, end); index < end; index++) next.add(entries.get(index));
        var connected = snapshot.getBoolean("connected");
        var craftableOnly = filter.equals("craftable");
        var force = boundCellCount != storage.size();
        // Only touch cells whose bound entry or state actually changed.
        if (force || boundConnected != connected || boundCraftableOnly != craftableOnly || !next.equals(boundStorage))
            for (int index = 0; index < storage.size(); index++) {
                var entry = index < next.size() ? next.get(index) : null;
                var previous = index < boundStorage.size() ? boundStorage.get(index) : null;
                if (force || !Objects.equals(entry, previous))
                    storage.get(index).entry(entry == null ? null : entry.stack(), entry != null && entry.craftable());
                if (force || boundConnected != connected) storage.get(index).setActive(connected);
                if (force || boundCraftableOnly != craftableOnly) storage.get(index).craftableOnly(craftableOnly);
            }
        // Recorded so the next call can skip cells whose entry and state have not changed.
        boundStorage = new ObjectImmutableList<>(next);
        boundConnected = connected;
        boundCraftableOnly = craftableOnly;
        boundCellCount = storage.size();
    }

    /**
     * Screen areas the overlay occupies. When collapsed this is the 14-pixel entry button plus a
     * 4-pixel margin on each side, a 22-pixel square. When open it is the panel inset by 12 pixels
     * on both sides, plus the sidebar, tabs, popups and the quantity controller's extra areas.
     */
    public ObjectList<Rect2i> rectangles() {
        var result = new ObjectArrayList<Rect2i>();
        if (!visible) {
            int margin = 4;
            int size = 14 + margin * 2;
            result.add(new Rect2i(viewport.x() - margin, viewport.y() - margin, size, size));
            return result;
        }
        result.add(new Rect2i(viewport.x() + 12, viewport.y(), viewport.width() - 12 - 12, viewport.height()));
        result.add(rect(element(window, "sidebar")));
        result.add(rect(element(window, "tabs")));
        result.addAll(subWindows.rectangles());
        amountUi.extraRectangles(result);
        return result;
    }

    /**
     * Collects visible, active cells that accept dropped resources: magnet filters and maintenance
     * cells while their popups are shown, manual pins, and page inputs and outputs while unfolded.
     * Anvil inputs and non-processing outputs are left out.
     */
    public ObjectList<GhostTarget> ghostTargets() {
        var targets = new ObjectArrayList<GhostTarget>();
        if (!visible) return targets;
        if (subWindows.root("filters").isVisible()) {
            collectTargets(targets, pickup, "pickup");
            collectTargets(targets, insert, "insert");
        }
        if (subWindows.root("maintenance").isVisible())
            collectTargets(targets, maintenanceUi.resourceCells(), "maintenance");
        collectTargets(targets, pinnedUi.manualCells(), "pins");
        if (!preferences.folded) {
            if (!workspace.equals("anvil")) collectTargets(targets, inputs, "inputs");
            if (workspace.equals("processing")) collectTargets(targets, outputs, "outputs");
        }
        // Drop targets hidden behind another sub window than their own.
        targets.removeIf(target -> subWindows.covers(target.area(), switch (target.inventory()) {
            case "pickup", "insert" -> "filters";
            case "maintenance" -> "maintenance";
            default -> null;
        }));
        return targets;
    }

    private void collectTargets(
            ObjectList<GhostTarget> targets, ObjectList<? extends UIElement> cells, String inventory) {
        // Inputs outside processing are real item slots, so their targets accept only item keys.
        boolean itemsOnly = inventory.equals("inputs") && !workspace.equals("processing");
        for (int index = 0; index < cells.size(); index++)
            if (cells.get(index).isVisible() && cells.get(index).isActive())
                targets.add(new GhostTarget(rect(cells.get(index)), inventory, index, itemsOnly));
    }

    /**
     * The amount is at least 1; a drop on a pin becomes a "pin" request and every other target a
     * "ghost" request at left-button semantics.
     */
    public void drop(GhostTarget target, GenericStack stack) {
        var data = string("inventory", target.inventory());
        data.putInt("index", target.index());
        data.putInt("button", 0);
        data.putLong("amount", Math.max(1, stack.amount()));
        data.put("stack", GenericStack.writeTag(registries,
                new GenericStack(stack.what(), Math.max(1, stack.amount()))));
        request.accept(target.inventory().equals("pins") ? "pin" : "ghost", data);
    }

    /**
     * A drop area with the inventory and cell index it maps to; `itemsOnly` limits it to item
     * keys.
     */
    public record GhostTarget(Rect2i area, String inventory, int index, boolean itemsOnly) {
        public boolean accepts(GenericStack stack) {
            return !itemsOnly || stack.what() instanceof AEItemKey;
        }
    }

    public void open(String name) {
        open(name, null);
    }

    private void open(String name, @Nullable String parent) {
        // Settings are refreshed before the popup is shown, so it opens with current values.
        if (name.equals("settings")) settingsUi.refresh();
        subWindows.open(name, parent);
        geometryDirty = true;
    }

    /**
     * An in-progress upload edit is cancelled first and counts as the close. Returns false when no
     * popup was open.
     */
    public boolean closePopup() {
        cancelSlotInput();
        if (uploadUi.cancelEditing()) return true;
        if (!subWindows.closeTop()) return false;
        geometryDirty = true;
        return true;
    }

    /**
     * Upload provider shortcuts apply only while the overlay and the upload popup are both shown.
     */
    public boolean providerShortcut(double x, double y, boolean rename) {
        return visible && subWindows.root("upload").isVisible()
                && uploadUi.providerShortcut(x, y, rename);
    }

    private void closePopup(String name) {
        cancelSlotInput();
        subWindows.close(name);
        geometryDirty = true;
    }

    /**
     * Hiding cancels drags, resets action buttons, clears focus and closes all popups; showing
     * reopens the search. The window is moved to its current spot either way, so the position is
     * re-clamped for the new 14-pixel or full size, and the new state is saved and sent to the
     * server.
     */
    public void visible(boolean value) {
        visible = value;
        preferences.open = value;
        window.setVisible(value);
        element(ui.rootElement, "entry").setVisible(!value);
        if (!value) {
            cancelSlotInput();
            window.selfAndAllChildren().forEach(element -> {
                if (element instanceof TerminalActionButton button) button.resetInteraction();
            });
            Objects.requireNonNull(window.getModularUI()).clearFocus();
            subWindows.closeAll();
        } else search.open(true);
        moveWindow(viewport.x(), viewport.y());
        preferences.save();
        var data = new CompoundTag();
        data.putBoolean("value", value);
        request.accept("visible", data);
        geometryDirty = true;
    }

    /**
     * Clamps into the free screen space and stores the result as a fraction. For example, on an
     * 800-wide screen with a 200-wide window, x 700 becomes 600 / 600 = 1.0.
     */
    private void moveWindow(int x, int y) {
        int availableX = Math.max(0, screenWidth - (visible ? viewport.width() : 14));
        int availableY = Math.max(0, screenHeight - (visible ? viewport.height() : 14));
        preferences.xPercent = availableX == 0 ? 0 : (float) Math.clamp(x, 0, availableX) / availableX;
        preferences.yPercent = availableY == 0 ? 0 : (float) Math.clamp(y, 0, availableY) / availableY;
        geometry(screenWidth, screenHeight);
    }

    private void networkAction(String action, CompoundTag data) {
        // Actions are dropped silently while the snapshot says the terminal is disconnected.
        if (snapshot.getBoolean("connected")) request.accept(action, data);
    }

    private Component connectionStatus() {
        var status = text("reason." + snapshot.getString("reason"));
        var message = snapshot.getString("message");
        // The reason text, followed by the server message on a new line when there is one.
        return message.isEmpty() ? status : status.copy().append("\n").append(text("message." + message));
    }

    private void storageClick(TerminalResourceCell cell, UIEvent event) {
        var minecraft = Minecraft.getInstance();
        // With an item on the cursor the click is deferred until the button is released.
        if ((event.button == 0 || event.button == 1)
                && !minecraft.options.keyPickItem.matchesMouse(event.button) && !UIElement.isShiftDown()
                && !Objects.requireNonNull(minecraft.player).containerMenu.getCarried().isEmpty()) {
            storageReleaseButton = event.button;
            return;
        }
        // The cell's craftable flag and the craftable-only filter let the storage input choose
        // between taking and crafting.
        storageInput.click(cell.stack(), cell.craftable(), filter.equals("craftable"), event.button);
    }

    /**
     * Consumes the deferred click for this button and returns true even when the release lands on
     * no cell.
     */
    public boolean releaseStorage(double x, double y, int button) {
        if (storageReleaseButton != button) return false;
        storageReleaseButton = -1;
        var cell = storageCellAt(x, y);
        if (cell != null)
            storageInput.click(cell.stack(), cell.craftable(), filter.equals("craftable"), button);
        return true;
    }

    public void cancelStorageInput() {
        storageReleaseButton = -1;
    }

    /**
     * Over a processing ghost cell, the pick action opens the quantity editor for a filled cell
     * and is consumed even for an empty one; otherwise it picks from the storage cell under the
     * cursor.
     */
    public boolean pickStorage(double x, double y) {
        var target = ghostDragTarget(x, y);
        if (target != null && workspace.equals("processing")
                && (target.inventory().equals("inputs") || target.inventory().equals("outputs"))) {
            var entry = (target.inventory().equals("inputs") ? inputs : outputs)
                    .get(target.index()).stack();
            if (entry != null) {
                amountUi.edit(target.inventory(), target.index(), entry, true, snapshot.getCompound("work"));
                open("quantity");
            }
            return true;
        }
        var cell = storageCellAt(x, y);
        if (cell == null) return false;
        storageInput.pick(cell.stack(), cell.craftable());
        return true;
    }

    /**
     * Maps the drop, pick, offhand and hotbar bindings to "drop", "clone" or "swap". The offhand
     * uses hotbar index 40 and the hotbar keys use 0 to 8; any other key is not handled.
     */
    public boolean slotShortcut(double x, double y, int keyCode, int scanCode) {
        if (!contains(x, y)) return false;
        var options = Minecraft.getInstance().options;
        int hotbar = -1;
        String shortcut;
        if (options.keyDrop.matches(keyCode, scanCode)) shortcut = "drop";
        else if (options.keyPickItem.matches(keyCode, scanCode)) shortcut = "clone";
        else {
            if (options.keySwapOffhand.matches(keyCode, scanCode)) {
                hotbar = 40;
            } else {
                for (int slot = 0; slot < 9; slot++)
                    if (options.keyHotbarSlots[slot].matches(keyCode, scanCode)) {
                        hotbar = slot;
                        break;
                    }
            }
            if (hotbar < 0) return false;
            shortcut = "swap";
        }
        slotShortcut(x, y, shortcut, hotbar);
        return true;
    }

    public boolean stowSlot(double x, double y) {
        if (!contains(x, y)) return false;
        slotShortcut(x, y, "stow", -1);
        return true;
    }

    /**
     * Resolves the cursor to a physical input or, failing that, the encoded pattern cell, then
     * sends the shortcut. "stow" needs a stack and sends its key; ctrl sets "all".
     */
    private void slotShortcut(double x, double y, String shortcut, int hotbar) {
        int index = physicalInputAt(x, y);
        String inventory = "inputs";
        if (index < 0 && visible && !preferences.folded && !subWindows.contains(x, y)) {
            inventory = "encoded";
            for (int slot = 0; slot < encodedPatterns.size(); slot++)
                if (over(encodedPatterns.get(slot), x, y)) {
                    index = slot;
                    break;
                }
        }
        if (index < 0) return;
        var data = string("inventory", inventory);
        if (shortcut.equals("stow")) {
            var stack = inventory.equals("inputs") ? GenericStack.fromItemStack(inputStack(index))
                    : encodedPatterns.get(index).stack();
            if (stack == null) return;
            data.put("key", stack.what().toTagGeneric(registries));
        }
        cancelSlotInput();
        data.putString("workspace", workspace);
        data.putInt("index", index);
        data.putString("shortcut", shortcut);
        data.putInt("hotbar", hotbar);
        data.putBoolean("all", UIElement.isCtrlDown());
        data.putBoolean("to_network", preferences.shiftClickToNetwork);
        request.accept(shortcut.equals("stow") ? "stow" : "slot", data);
    }

    private @Nullable TerminalResourceCell storageCellAt(double x, double y) {
        // A point covered by any popup hits no storage cell; the main grid is checked before the
        // pinned cells.
        if (!visible || subWindows.covers(new Rect2i((int) x, (int) y, 1, 1), null)) return null;
        for (var cell : storage) if (cell.isActive() && over(cell, x, y)) return cell;
        return pinnedUi.cellAt(x, y);
    }

    private void storageScroll(TerminalResourceCell cell, UIEvent event) {
        if (storageInput.scroll(cell.stack(), event.deltaY)) event.stopPropagation();
    }

    /**
     * Auto-craft becomes a "craft_request" for the resource, which must be non-null. Every other
     * action is sent as "storage" with the action name and the key when present.
     */
    private void storageAction(InventoryAction action, @Nullable AEKey resource) {
        if (action == InventoryAction.AUTO_CRAFT) networkAction("craft_request", key(Objects.requireNonNull(resource)));
        else {
            var data = resource == null ? new CompoundTag() : key(resource);
            data.putString("interaction", action.name());
            networkAction("storage", data);
        }
    }

    /**
     * Replaces a host's children with `count` cells in rows of `columns`. For example, with 9
     * columns, cell 10 sits at x 18, y 18. Each click passes the cell's own index.
     */
    private static void createCells(UIElement host, ObjectList<TerminalResourceCell> cells, int count,
            int columns, BiConsumer<Integer, UIEvent> click) {
        host.clearAllChildren();
        cells.clear();
        for (int index = 0; index < count; index++) {
            int slot = index;
            var cell = new TerminalResourceCell();
            TerminalUiLayout.at(cell, slot % columns * 18, slot / columns * 18, 18, 18);
            cell.onResourceClick(event -> click.accept(slot, event));
            cells.add(cell);
            host.addChild(cell);
        }
    }

    /**
     * Cells beyond the list length are cleared through an empty tag.
     */
    private static void setCells(ObjectList<TerminalResourceCell> cells, ListTag values, boolean ghosts) {
        for (int index = 0; index < cells.size(); index++)
            cells.get(index).entry(ghosts
                    ? generic(index < values.size() ? values.getCompound(index) : new CompoundTag())
                    : physical(index < values.size() ? values.getCompound(index) : new CompoundTag()), false);
    }

    /**
     * Null for an empty tag or when no level is loaded.
     */
    private static @Nullable GenericStack generic(CompoundTag tag) {
        var level = Minecraft.getInstance().level;
        return level == null || tag.isEmpty() ? null
                : GenericStack.readTag(level.registryAccess(), tag);
    }

    /**
     * Reads a real item stack as a generic stack with its count; empty items give null.
     */
    private static @Nullable GenericStack physical(CompoundTag tag) {
        var level = Minecraft.getInstance().level;
        if (level == null || tag.isEmpty()) return null;
        var stack = ItemStack.parseOptional(level.registryAccess(), tag);
        return stack.isEmpty() ? null : new GenericStack(AEItemKey.of(stack), stack.getCount());
    }

    private CompoundTag key(AEKey key) {
        var tag = new CompoundTag();
        tag.put("key", key.toTagGeneric(registries));
        return tag;
    }

    private static CompoundTag string(String key, String value) {
        var data = new CompoundTag();
        data.putString(key, value);
        return data;
    }

    private static CompoundTag number(String key, int value) {
        var data = new CompoundTag();
        data.putInt(key, value);
        return data;
    }

    private static CompoundTag booleanValue(String key, boolean value) {
        var data = new CompoundTag();
        data.putBoolean(key, value);
        return data;
    }

    private static UIElement element(UIElement root, String id) {
        return TerminalUiLayout.require(root, id, UIElement.class);
    }

    private static Label label(UIElement root, String id) {
        return TerminalUiLayout.require(root, id, Label.class);
    }

    private static TextField field(UIElement root, String id) {
        return TerminalUiLayout.require(root, id, TextField.class);
    }

    /**
     * Icon buttons keep no text label. The action runs on left clicks only.
     */
    private static void button(UIElement root, String id, Runnable action) {
        var button = TerminalUiLayout.require(root, id, Button.class);
        if (!button.hasClass("terminal-icon")) button.setText(text(id));
        button.style(style -> style.tooltips(TerminalTooltipLines.split(text(id))));
        button.setOnClick(event -> {
            if (event.button == 0) action.run();
        });
    }

    private static void tooltip(UIElement root, String id, Component value) {
        element(root, id).style(style -> style.tooltips(TerminalTooltipLines.split(value)));
    }

    private static void stateClass(UIElement element, String name, boolean value) {
        // Adds the class only when absent, so repeated refreshes do not add duplicates.
        if (value) {
            if (!element.hasClass(name)) element.addClass(name);
        } else element.removeClass(name);
    }

    private static Component text(String key, Object... args) {
        return Component.translatable("gui.data_energistics.player_terminal." + key, args);
    }

    private static Rect2i rect(UIElement element) {
        // Rounds the element's float position and size to whole pixels.
        return new Rect2i(Math.round(element.getPositionX()), Math.round(element.getPositionY()),
                Math.round(element.getSizeWidth()), Math.round(element.getSizeHeight()));
    }

    /**
     * Half-open bounds on the right and bottom edges; an invisible element is never hit.
     */
    public static boolean over(UIElement element, double x, double y) {
        return element.isVisible() && x >= element.getPositionX() && y >= element.getPositionY()
                && x < element.getPositionX() + element.getSizeWidth()
                && y < element.getPositionY() + element.getSizeHeight();
    }
}
