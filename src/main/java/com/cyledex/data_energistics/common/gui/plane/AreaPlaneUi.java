/*
 * Builds and drives the configuration screen of an area plane block entity, choosing one of two
 * layouts from the variant's operation. Formation planes get a 3D preview with a layer scroller
 * and a single-slot editor for the clicked position. Other planes get a grid of filter ghost
 * slots. Server-to-client state flows through per-slot SyncValues registered in create, which feed
 * applyFilter and applyMode to update the local filters array and itemModes set. Client edits
 * travel the other way as the setFilter and setMode RPCs, which the server applies only after
 * accepts checks the slot and the player.
 */
package com.cyledex.data_energistics.common.gui.plane;

import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.api.gui.style.DEStylesheets;
import com.cyledex.data_energistics.api.gui.style.SharedBackpackStyles;
import com.cyledex.data_energistics.client.gui.plane.AreaPlanePreview;
import com.cyledex.data_energistics.common.blockentity.plane.AreaPlaneBlockEntity;
import com.cyledex.data_energistics.common.gui.multiblock.preview.scene.StructurePreviewSceneElement;
import com.cyledex.data_energistics.common.plane.configuration.PlanePlacementMode;
import com.cyledex.data_energistics.common.plane.model.AreaPlaneVariant;
import com.lowdragmc.lowdraglib2.gui.sync.SyncValue;
import com.lowdragmc.lowdraglib2.gui.sync.rpc.RPCEmitter;
import com.lowdragmc.lowdraglib2.gui.sync.rpc.RPCEventBuilder;
import com.lowdragmc.lowdraglib2.gui.texture.ColorBorderTexture;
import com.lowdragmc.lowdraglib2.gui.texture.ColorRectTexture;
import com.lowdragmc.lowdraglib2.gui.texture.GuiTextureGroup;
import com.lowdragmc.lowdraglib2.gui.texture.IGuiTexture;
import com.lowdragmc.lowdraglib2.gui.texture.SpriteTexture;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.data.TextWrap;
import com.lowdragmc.lowdraglib2.gui.ui.data.Vertical;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Button;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Scroller;

import dev.vfyjxf.taffy.style.TaffyPosition;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;
import it.unimi.dsi.fastutil.objects.ObjectList;

import java.util.Arrays;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Area plane UI
 *
 * <p>Shared UI for formation and annihilation planes.</p>
 */
public final class AreaPlaneUi {
    /**
     * Opaque ARGB colour shared by the labels and the mode button text.
     */
    private static final int TEXT = 0xFF_34_35_48;

    private final AreaPlaneBlockEntity host;
    private final Player player;
    private final boolean client;
    private final boolean formation;
    private final UIElement root = new UIElement();
    private final UIElement editor = new UIElement();
    private final Label position = new Label();
    private final Label material = new Label();
    private final Scroller.Horizontal layerScroller = new Scroller.Horizontal();
    /**
     * Single ghost slot of the formation editor; it edits whichever slot is selected and can only
     * be hit while one is.
     */
    private final PlaneGhostSlot ghost;
    private final Button mode = new Button();
    /**
     * Local copy of each configuration slot's filter, indexed by slot; it starts as all-empty
     * stacks and on the client is filled by the sync listeners.
     */
    private final ItemStack[] filters;
    /**
     * Grid slots of the non-formation layout, one per filter; empty for formation planes, which
     * use ghost instead.
     */
    private final PlaneGhostSlot[] filterSlots;
    /**
     * Slots whose placement mode is ITEM; any slot absent here is shown as BLOCK.
     */
    private final IntSet itemModes = new IntOpenHashSet();
    /**
     * Client-only scene renderer for formation planes; null on the server and for other planes, so
     * every use is null-checked.
     */
    private final @Nullable PlaneScenePreview preview;
    private final RPCEmitter setFilter;
    private final RPCEmitter setMode;

    /**
     * Slot being edited in the formation editor, or -1 when none; the ghost listener and the mode
     * click only act while it is non-negative.
     */
    private int selected = -1;
    /**
     * Index of the preview layer currently shown, from 0 to the variant width minus 1.
     */
    private int layer;

    private AreaPlaneUi(AreaPlaneBlockEntity host, Player player) {
        this.host = host;
        this.player = player;
        client = player.level().isClientSide();
        formation = host.layout().variant().getOperation() == AreaPlaneVariant.Operation.FORMATION;
        filters = new ItemStack[host.getConfiguration().getSlots()];
        Arrays.fill(filters, ItemStack.EMPTY);
        // Formation planes get no grid slots, so applyFilter never indexes this array for them.
        filterSlots = new PlaneGhostSlot[formation ? 0 : filters.length];
        ghost = new PlaneGhostSlot(player);

        // root
        root.setId("area_plane");
        root.addClass("terminal-popup");

        // Registered on both sides but only acts on the server; the stored filter then returns to
        // the client through the plane_filter sync value.
        setFilter = root.addRPCEvent(RPCEventBuilder.simple(Integer.class, ItemStack.class, (slot, stack) -> {
            if (!client && accepts(slot)) {
                host.getConfiguration().setFilter(slot, stack);
            }
        }));
        setMode = root.addRPCEvent(RPCEventBuilder.simple(Integer.class, Integer.class, (slot, value) -> {
            // Only formation planes take placement modes, and the ordinal is range-checked before
            // indexing values(), so an out-of-range integer is dropped instead of throwing.
            if (!client && formation && accepts(slot) && value >= 0 && value < PlanePlacementMode.values().length) {
                host.getConfiguration().setMode(slot, PlanePlacementMode.values()[value]);
            }
        }));

        // root: scene / filters
        if (formation) {
            var scene = createFormationEditor();
            // Clicks in the scene call select with the clicked slot.
            preview = client ? new AreaPlanePreview(scene, host.layout().variant(), this::select) : null;
            if (preview != null) preview.refresh(filters, itemModes);
            // The preview must already be assigned here, because updateLayer reads it to show the
            // starting layer 0.
            updateLayer();
        } else {
            createFilterEditor();
            preview = null;
        }
    }

    private StructurePreviewSceneElement createFormationEditor() {
        // root
        root.layout(layout -> layout.width(178f).height(232f));
        label(root, host.getBlockState().getBlock().getName(), 8, 2, 162, 18)
                .textStyle(style -> style.fontSize(8f).textAlignVertical(Vertical.CENTER));

        // root: frame
        var frame = at(new UIElement(), 6, 20, 166, 208);
        frame.style(style -> style.backgroundTexture(new ColorBorderTexture(0xFF_FF_FF_FF, 0xFF_F2_F2_F2)));
        root.addChild(frame);

        // root: frame: viewport
        var viewport = at(new UIElement(), 2, 2, 162, 100);
        viewport.setId("area_plane_viewport");
        viewport.style(style -> style.backgroundTexture(GuiTextureGroup.of(
                new ColorRectTexture(0xFF_9A_9F_B4),
                new ColorBorderTexture(0xFF_FF_FF_FF, 0xFF_F2_F2_F2))));
        frame.addChild(viewport);

        // root: frame: viewport: scene
        var scene = new StructurePreviewSceneElement();
        scene.setId("area_plane_scene");
        viewport.addChild(at(scene, 1, 1, 160, 92));
        createLayerScroller(viewport);
        createPositionEditor(frame);
        addInventory(8, 148);
        return scene;
    }

    private void createLayerScroller(UIElement viewport) {
        // Layers are numbered 0 to width-1; for width 5 the last is 4.
        int lastLayer = host.layout().variant().getWidth() - 1;

        layerScroller.setId("area_plane_layer_scroller");
        layerScroller.headButton.setDisplay(false);
        layerScroller.tailButton.setDisplay(false);
        layerScroller.layout(layout -> layout.gapRow(0f).gapColumn(0f));
        layerScroller.scrollContainer.style(style -> style.backgroundTexture(
                SpriteTexture.of(Data_Energistics.id("textures/guis/autobuild/structure_view.png"))
                        .setSprite(22, 128, 152, 5)
                        .setBorder(1)));
        // Each scroll step moves 1/lastLayer of the range, which is exactly one layer.
        layerScroller.scrollerStyle(style -> style
                .scrollBarSize(2_400f / 972f)
                .scrollDelta(1f / lastLayer));
        layerScroller.scrollBar.buttonStyle(style -> style
                .baseTexture(SpriteTexture.of(Data_Energistics.id("textures/guis/small_scroller.png")))
                .hoverTexture(SpriteTexture.of(Data_Energistics.id("textures/guis/small_highlighted.png")))
                .pressedTexture(SpriteTexture.of(Data_Energistics.id("textures/guis/small_scroller_disabled.png"))));
        // Maps the normalized value back to a layer index: with lastLayer 4, a value of 0.6 gives
        // round(2.4) = 2. Equal results are ignored, so dragging within one layer does not reset
        // the selection.
        layerScroller.setOnValueChanged(value -> {
            int next = Math.round(value * lastLayer);
            if (client && next != layer) changeLayer(next);
        });
        viewport.addChild(at(layerScroller, 0, 95, 162, 5));
    }

    private void createPositionEditor(UIElement frame) {
        // root: frame: configuration
        var configuration = at(new UIElement(), 2, 104, 162, 22);
        configuration.setId("area_plane_configuration");
        configuration.style(style -> style
                .backgroundTexture(new ColorRectTexture(0xFF_9A_9F_B4))
                .overlayTexture(new ColorBorderTexture(0xFF_FF_FF_FF, 0xFF_F2_F2_F2)));
        frame.addChild(configuration);
        editor.setId("area_plane_position_editor");
        configuration.addChild(at(editor, 0, 0, 162, 22));

        // root: frame: configuration: editor: filter
        ghost.setId("area_plane_filter");
        SharedBackpackStyles.standalone(ghost);
        ghost.style(style -> style.overlayTexture(new ColorBorderTexture(0xFF_FF_FF_FF, 0xFF_F2_F2_F2)));
        editor.addChild(at(ghost, 2, 2, 18, 18));

        // root: frame: configuration: editor: texts
        editor.addChildren(
                at(position, 27, 2, 86, 8),
                at(material, 27, 12, 86, 8)
        );
        styleLabel(position);
        styleLabel(material);
        position.textStyle(style -> style.fontSize(6f).textAlignVertical(Vertical.CENTER));
        material.textStyle(style -> style.fontSize(6f).textAlignVertical(Vertical.CENTER));

        // root: frame: configuration: editor: mode
        mode.setId("area_plane_placement_mode");
        var normal = modeTexture("normal");
        var disabled = modeTexture("disabled");
        // The base texture is resolved on each draw, so it follows setActive without restyling.
        mode.buttonStyle(style -> style
                .baseTexture(IGuiTexture.dynamic(() -> mode.isActive() ? normal : disabled))
                .hoverTexture(modeTexture("hovered"))
                .pressedTexture(modeTexture("hovered")));
        mode.textStyle(style -> style
                .adaptiveWidth(false)
                .adaptiveHeight(false)
                .fontSize(6f)
                .textWrap(TextWrap.HOVER_ROLL)
                .textColor(TEXT)
                .textShadow(false));
        mode.text.layout(layout -> layout.widthPercent(100f).heightPercent(100f).marginAll(0f));
        // Toggles the selected slot between ITEM and BLOCK, updating local state at once and then
        // asking the server; the mode sync value later brings itemModes back in line with the
        // stored mode.
        mode.setOnClick(event -> {
            if (client && selected >= 0) {
                boolean asItem = !itemModes.contains(selected);
                applyMode(selected, asItem);
                setMode.send(selected, (asItem ? PlanePlacementMode.ITEM : PlanePlacementMode.BLOCK).ordinal());
            }
        });
        editor.addChild(at(mode, 119, 3, 40, 16));
        // Starts with nothing selected, so the ghost slot and the mode button stay inert until the
        // preview reports a click.
        clearEditor();
        // Each ghost change becomes a one-item filter for the selected slot; nothing is sent while
        // selected is -1.
        ghost.registerValueListener(stack -> {
            if (client && selected >= 0) {
                setFilter.send(selected, stack.copyWithCount(1));
            }
        });
    }

    private void createFilterEditor() {
        // Integer division means only full rows of nine count towards the height; for example, 18
        // slots give rows 2, inventoryY 78 and a panel 162 high.
        int rows = filters.length / 9;
        int inventoryY = 42 + rows * 18;
        shell(178, inventoryY + 84);
        addInventory(8, inventoryY);

        for (int i = 0; i < filterSlots.length; i++) {
            int slot = i;
            var filter = new PlaneGhostSlot(player);
            filter.setId("area_plane_filter_" + i);
            filter.style(style -> style.tooltips(
                    text("annihilation_filter_hint"),
                    text("filter_hint")));
            filter.registerValueListener(stack -> {
                // Uses the per-iteration copy slot, since the lambda cannot capture the changing
                // i.
                if (client) setFilter.send(slot, stack.copyWithCount(1));
            });
            filterSlots[i] = filter;
            // Slot i sits in column i % 9 and row i / 9, so slot 10 lands at x 26, y 42.
            root.addChild(at(filter, 8 + i % 9 * 18, 24 + i / 9 * 18, 18, 18));
        }
        SharedBackpackStyles.grid(filterSlots, 9);
        label(root, text("annihilation_filter_hint"), 8, 28 + rows * 18, 162, 14)
                .textStyle(style -> style.fontSize(6f));
    }

    /**
     * Sizes the root and adds the title and close button for the filter layout; the formation
     * layout sets its own size and title instead.
     */
    private void shell(int width, int height) {
        root.layout(layout -> layout.width(width).height(height));
        int headerTop = 2;
        int headerHeight = 24 - headerTop;
        label(root, host.getBlockState().getBlock().getName(), 8, headerTop, width - 32, headerHeight)
                .textStyle(style -> style.fontSize(8f).textAlignVertical(Vertical.CENTER));
        var close = new Button();
        close.addClass("terminal-control");
        close.setText(Component.empty());
        close.style(style -> style.tooltips(Component.translatable("gui.close")));
        var closeIcon = at(new UIElement(), 3, 2, 8, 9);
        closeIcon.setAllowHitTest(false);
        closeIcon.style(style -> style.backgroundTexture(
                SpriteTexture.of(Data_Energistics.id("textures/guis/close.png")).setSprite(4, 4, 8, 9)));
        close.addChild(closeIcon);
        close.setOnServerClick(event -> {
            // Only a left click closes, and the handler runs on the server.
            if (event.button == 0) player.closeContainer();
        });
        // Centres the 14-pixel button in the header: with a top of 2 and a height of 22 it sits at
        // y 6, 22 pixels in from the right edge.
        root.addChild(at(close, width - 22, headerTop + (headerHeight - 14) / 2, 14, 14));
    }

    private void addInventory(int x, int y) {
        var inventory = SharedBackpackStyles.createInventory();
        inventory.setId("area_plane_inventory");
        root.addChild(at(inventory, x, y, 162, 77));
    }

    /**
     * Builds the view, wraps it with the terminal and backpack stylesheets, and registers one
     * filter sync value per slot, plus one mode sync value per slot for formation planes.
     */
    public static ModularUI create(AreaPlaneBlockEntity host, Player player) {
        var view = new AreaPlaneUi(host, player);
        var ui = ModularUI.of(UI.of(view.root,
                ObjectList.of(
                        DEStylesheets.PLAYER_TERMINAL.get(),
                        DEStylesheets.SHARED_BACKPACK.get()
                )), player);
        for (int i = 0; i < view.filters.length; i++) {
            int slot = i;
            // Names carry the slot index, so both sides pair the values for the same slot.
            var filter = new SyncValue<>("plane_filter_" + slot, ItemStack.class, ItemStack.EMPTY);
            // The server sends and the client only receives, so client edits must go through the
            // RPCs.
            filter.setToSync(!view.client);
            filter.setAcceptSync(view.client);
            filter.addListener(stack -> {
                if (view.client) view.applyFilter(slot, stack);
            });
            // Only the server reads the live configuration.
            if (!view.client) filter.setValueProvider(() -> host.getConfiguration().filterStack(slot));
            ui.syncManager.registerSyncValue(filter);
            if (view.formation) {
                var mode = new SyncValue<>("plane_item_mode_" + slot, Boolean.class, false);
                mode.setToSync(!view.client);
                mode.setAcceptSync(view.client);
                mode.addListener(value -> {
                    if (view.client) view.applyMode(slot, value);
                });
                if (!view.client) mode.setValueProvider(() -> host.getConfiguration().mode(slot) == PlanePlacementMode.ITEM);
                ui.syncManager.registerSyncValue(mode);
            }
        }
        return ui;
    }

    /**
     * Guards every RPC on the server. The slot must be in range and the block entity must still be
     * at its position. The player must be within 8 blocks of its centre (squared distance 64 or
     * less) and allowed to interact there.
     */
    private boolean accepts(int slot) {
        var pos = host.getBlockPos();
        return slot >= 0 && slot < filters.length
                && player.level().getBlockEntity(pos) == host
                && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0
                && player.level().mayInteract(player, pos);
    }

    /**
     * Called by the preview when a position is clicked; enables the editor and fills it from that
     * slot's state.
     */
    private void select(int slot) {
        selected = slot;
        ghost.setAllowHitTest(true);
        mode.setActive(true);
        updateEditor();
    }

    private void changeLayer(int value) {
        layer = value;
        // The selection is cleared on every layer change, before the new layer is shown.
        clearEditor();
        updateLayer();
    }

    private void clearEditor() {
        // selected is reset before the ghost is emptied, so the ghost listener's guard stops an
        // empty filter from being sent for the old slot.
        selected = -1;
        ghost.setValue(ItemStack.EMPTY, false);
        ghost.setAllowHitTest(false);
        position.setValue(Component.empty());
        material.setValue(Component.empty());
        mode.setText(text("mode_block"));
        mode.setActive(false);
    }

    private void updateLayer() {
        // Writes the layer back into the scroller: layer 2 of width 5 gives 0.5.
        layerScroller.setNormalizedValue((float) layer / (host.layout().variant().getWidth() - 1), false);
        if (preview != null) preview.showLayer(layer);
    }

    /**
     * Client sync target: stores the stack and refreshes whichever view this layout uses.
     */
    private void applyFilter(int slot, ItemStack stack) {
        filters[slot] = stack;
        if (formation) {
            if (slot == selected) updateEditor();
            if (preview != null) preview.refresh(filters, itemModes);
        } else {
            filterSlots[slot].setValue(stack, false);
        }
    }

    /**
     * Called both by the sync listener and, ahead of the server's reply, by the mode button.
     */
    private void applyMode(int slot, boolean asItem) {
        if (asItem) itemModes.add(slot);
        else itemModes.remove(slot);
        if (slot == selected) updateEditor();
        if (preview != null) preview.refresh(filters, itemModes);
    }

    private void updateEditor() {
        // Needs a valid selected slot; callers reach here only after select or when slot equals
        // selected.
        var stack = filters[selected];
        ghost.setValue(stack, false);
        var target = host.layout().targetPosition(host.getBlockPos(), selected);
        position.setValue(text("position", target.getX(), target.getY(), target.getZ()));
        material.setValue(stack.isEmpty() ? text("disabled") : stack.getHoverName());
        var resource = GenericStack.fromItemStack(stack);
        boolean fluid = resource != null && resource.what() instanceof AEFluidKey;
        // A fluid filter overrides any stored ITEM mode in the label.
        boolean asItem = !fluid && itemModes.contains(selected);
        mode.setText(text(fluid ? "mode_fluid" : asItem ? "mode_item" : "mode_block"));
        // The toggle is active only when the filter has no resource or has an item key, so fluid
        // filters cannot be switched.
        mode.setActive(resource == null || resource.what() instanceof AEItemKey);
    }

    private static SpriteTexture modeTexture(String state) {
        return SpriteTexture.of(Data_Energistics.id("textures/guis/states/top_surface/button/dialog_action/" + state + ".png"))
                .setBorder(2);
    }

    /**
     * Every UI string sits under the ui.data_energistics.area_plane translation prefix.
     */
    private static Component text(String key, Object... args) {
        return Component.translatable("ui.data_energistics.area_plane." + key, args);
    }

    /**
     * Adds a label that ignores hit tests, so clicks reach the elements underneath.
     */
    private static Label label(UIElement parent, Component text, int x, int y, int width, int height) {
        var label = new Label();
        label.setValue(text);
        label.setAllowHitTest(false);
        styleLabel(label);
        parent.addChild(at(label, x, y, width, height));
        return label;
    }

    private static void styleLabel(Label label) {
        label.textStyle(style -> style
                .adaptiveWidth(false)
                .adaptiveHeight(false)
                .fontSize(7f)
                .textWrap(TextWrap.HOVER_ROLL)
                .textColor(TEXT)
                .textShadow(false));
    }

    /**
     * Places an element absolutely at the given pixel rectangle inside its parent and returns it
     * for chaining.
     */
    private static <T extends UIElement> T at(T element, int x, int y, int width, int height) {
        element.layout(layout -> layout.positionType(TaffyPosition.ABSOLUTE)
                .left(x).top(y).width(width).height(height));
        return element;
    }
}
