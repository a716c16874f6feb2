/*
 * Builds and drives the client-side research station screen on top of a native LDLib2 menu. mount
 * checks the menu's slot mapping and wraps the element tree in a ModularUI; the constructor
 * assembles that tree, and resize and updatePages place it for the current viewport and page. On
 * each client tick refresh compares the target item and the menu's snapshot revision with what it
 * last saw. When either changed, it reparses the snapshot into the unlocked set, condition
 * evaluations, exclusion maps and project maps, then redraws the graph, the expanded cards and the
 * project list. Graph cards call back into select, hover and positionNodes, and card buttons send
 * string requests through the menu.
 */
package com.cyledex.data_energistics.common.gui.research;

import com.cyledex.data_energistics.api.gui.style.DEStylesheets;
import com.cyledex.data_energistics.api.gui.style.SharedBackpackStyles;
import com.cyledex.data_energistics.api.research.AdvancementResearchCondition;
import com.cyledex.data_energistics.api.research.FtbQuestTaskCondition;
import com.cyledex.data_energistics.api.research.ResearchCondition;
import com.cyledex.data_energistics.api.research.ResearchInput;
import com.cyledex.data_energistics.api.research.ResearchNode;
import com.cyledex.data_energistics.api.research.ResearchScope;
import com.cyledex.data_energistics.common.data.DEDataComponents;
import com.cyledex.data_energistics.common.menu.research.ResearchStationMenu;
import com.cyledex.data_energistics.common.research.condition.ResearchConditionEvaluation;
import com.cyledex.data_energistics.common.research.item.ItemResearchExclusions;
import com.cyledex.data_energistics.common.research.item.ItemResearchUpgrades;
import com.cyledex.data_energistics.common.research.persistence.ResearchNbt;
import com.cyledex.data_energistics.integration.ae.ae2.gui.resource.AeKeyAmountRow;
import com.lowdragmc.lowdraglib2.gui.holder.IModularUIHolderMenu;
import com.lowdragmc.lowdraglib2.gui.texture.ColorRectTexture;
import com.lowdragmc.lowdraglib2.gui.texture.GuiTextureGroup;
import com.lowdragmc.lowdraglib2.gui.texture.SpriteTexture;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.data.Horizontal;
import com.lowdragmc.lowdraglib2.gui.ui.data.TextWrap;
import com.lowdragmc.lowdraglib2.gui.ui.data.Vertical;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Button;
import com.lowdragmc.lowdraglib2.gui.ui.elements.ItemSlot;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;
import com.lowdragmc.lowdraglib2.gui.ui.elements.ScrollerView;
import com.lowdragmc.lowdraglib2.gui.ui.elements.inventory.InventorySlots;
import com.lowdragmc.lowdraglib2.gui.ui.style.Stylesheet;
import com.lowdragmc.lowdraglib2.gui.util.WindowDragHelper;
import com.lowdragmc.lowdraglib2.math.Size;

import dev.vfyjxf.taffy.style.AlignItems;
import dev.vfyjxf.taffy.style.FlexDirection;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;
import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;
import it.unimi.dsi.fastutil.objects.ObjectSet;

import java.math.BigInteger;
import java.util.Comparator;
import java.util.Locale;
import java.util.Objects;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector2f;
import org.jspecify.annotations.Nullable;

public final class ResearchStationUi {
    /**
     * Synthetic ids for the root cards that buildGraph adds in the item and player scopes;
     * populateNode recognises them and shows fixed text instead of looking them up as research
     * nodes.
     */
    private static final ResourceLocation ITEM_ROOT =
            ResourceLocation.fromNamespaceAndPath("data_energistics", "research_item_root");
    private static final ResourceLocation PLAYER_ROOT =
            ResourceLocation.fromNamespaceAndPath("data_energistics", "research_player_root");
    /**
     * The menu is the single source of the snapshot tag, the node catalog, the target slot and the
     * request channel used by every refresh and button.
     */
    private final ResearchStationMenu menu;
    /**
     * Keeps scope and selected node per menu; the constructor and setScope read both back from it,
     * so switching scope can restore a selection made earlier in that scope.
     */
    private final ResearchGraphSelection selection;
    private final UIElement root = new UIElement(),
            research = new UIElement(),
            graphPane = new UIElement(),
            projectPane = new UIElement();
    private final ScrollerView controls = ResearchUiParts.scroll(0, 0, 1, 1);
    private final UIElement researchControls = new UIElement();
    private final ResearchPrerequisitePath prerequisitePath = new ResearchPrerequisitePath();
    private final ResearchGraphView graph;
    private final ScrollerView projects = ResearchUiParts.scroll(0, 0, 1, 1);
    private final Label title = ResearchUiParts.label(ResearchUiParts.text("title")),
            backpackHeader = ResearchUiParts.label(ResearchUiParts.text("backpack")),
            empty = ResearchUiParts.label(ResearchUiParts.text("catalog_empty")),
            projectTitle = ResearchUiParts.label(ResearchUiParts.text("projects", 0));
    private final UIElement backpack = new UIElement();
    private final InventorySlots backpackInventory = new InventorySlots();
    private final ResearchTeamPanel teams;
    private final ItemSlot targetSlot;
    private final ResearchGraphFrame graphFrame;
    private final Button teamTab, close, scopeToggle, pageToggle, filterButton, zoomOut, zoomIn, reset, backpackButton;

    /**
     * Linked maps keep insertion order; projectNodes and projectData are always filled and cleared
     * together in refresh, so a key in one is a key in the other.
     */
    private final Object2ObjectMap<ResourceLocation, ResearchNode> projectNodes = new Object2ObjectLinkedOpenHashMap<>();
    private final Object2ObjectMap<ResourceLocation, CompoundTag> projectData = new Object2ObjectLinkedOpenHashMap<>();
    private final Object2ObjectMap<ResourceLocation, ResearchGraphNode> graphNodes = new Object2ObjectLinkedOpenHashMap<>();
    /**
     * Condition results per node id: catalog-wide results from the snapshot first, then
     * per-project results that overwrite them for nodes that have a project.
     */
    private final Object2ObjectMap<ResourceLocation, ResearchConditionEvaluation> conditionEvaluations =
            new Object2ObjectOpenHashMap<>();
    /**
     * Each map is keyed by the excluded node id and holds the id that won against it; refreshGraph
     * splits the keys and values into the excluded and winner sets handed to the graph view.
     */
    private final Object2ObjectMap<ResourceLocation, ResourceLocation> technologyExclusionWinners = new Object2ObjectOpenHashMap<>();
    private final Object2ObjectMap<ResourceLocation, ResourceLocation> playerExclusionWinners = new Object2ObjectOpenHashMap<>();
    /**
     * Node id mapped to the id of the mutually exclusive node whose project blocks it; only
     * consulted when the node has no project entry of its own.
     */
    private final Object2ObjectMap<ResourceLocation, ResourceLocation> mutualConflicts = new Object2ObjectOpenHashMap<>();
    /**
     * Rebuilt from the dependency map in buildGraph and reused by positionNodes whenever card
     * sizes change, so positions follow the last built topology.
     */
    private ResearchGraphLayout graphLayout = new ResearchGraphLayout();
    private ObjectSet<ResourceLocation> unlocked = new ObjectOpenHashSet<>();
    /**
     * Sorted ids of the cards currently in the graph; refreshGraph compares the newly filtered
     * list against it to decide whether the graph must be rebuilt or only restated.
     */
    private ObjectList<ResourceLocation> visibleIds = new ObjectArrayList<>();
    /**
     * Starts empty so that a target already in the slot when the screen opens counts as a change
     * on the first refresh.
     */
    private ItemStack previousTarget = ItemStack.EMPTY;
    /**
     * revision tracks the menu's snapshot revision; graphDefinitionRevision tracks the snapshot's
     * definitions_revision last used to build the graph.
     */
    private long revision = -1L, graphDefinitionRevision = -1L;
    private ResearchScope scope;
    private Filter filter = Filter.ALL;
    /**
     * rebuild starts true so the first tick always passes the early return in refresh and builds
     * the graph once.
     */
    private boolean showTeams, backpackOpen, rebuild = true;
    /**
     * Placeholder layout until the constructor's own resize call replaces it with one computed
     * from the real viewport.
     */
    private ResearchStationLayout layout = ResearchStationLayout.forViewport(800, 480);
    private Page page = Page.GRAPH;
    /**
     * backpackPositioned is set once resize has placed the backpack; backpackDragged once the user
     * moves it. Only with both does resize keep the user's position instead of re-centering.
     */
    private boolean backpackPositioned, backpackDragged;
    private @Nullable ResourceLocation selected, hovered;

    /**
     * Private; instances are made only through mount, which checks the menu before and after
     * construction.
     */
    private ResearchStationUi(ResearchStationMenu menu) {
        this.menu = menu;
        selection = ResearchGraphSelection.forMenu(menu);
        // The graph view shares prerequisitePath and selection with this class, so
        // refreshExpandedNodes updating the path is visible to the view without another call.
        graph = new ResearchGraphView(prerequisitePath, selection); scope = selection.scope(); selected = selection.selected();
        teams = new ResearchTeamPanel(menu);
        root.setId("research_station_root");
        root.style(style -> style.backgroundTexture(GuiTextureGroup.of(
                SpriteTexture.of(ResourceLocation.fromNamespaceAndPath("data_energistics", "textures/guis/digital_panel.png")),
                new ColorRectTexture(0xC0DDE2F1))));
        root.addChild(research);
        title.textStyle(style -> style.adaptiveHeight(false).textWrap(TextWrap.HOVER_ROLL).fontSize(11));
        root.addChild(title);
        teamTab = ResearchUiParts.button(ResearchUiParts.text("team_tab"), this::toggleTeams);
        // Tick listeners rewrite the button labels every frame from the current state, so toggles
        // need not update the text themselves.
        teamTab.addEventListener("tick", event -> teamTab.text.setText(
                ResearchUiParts.text(showTeams ? "research_tab" : "team_tab")));
        close = ResearchUiParts.button(Component.literal("\u00d7"), () -> {
            // The viewport is remembered before closing so the graph can reopen at the same pan
            // and zoom.
            graph.rememberViewport();
            menu.getPlayer().closeContainer();
        });
        // Scope cycles through ResearchScope in declaration order, wrapping from the last value
        // back to the first.
        scopeToggle = ResearchUiParts.button(scopeLabel(), () -> setScope(nextScope()));
        scopeToggle.addEventListener("tick", event -> scopeToggle.text.setText(scopeLabel()));
        filterButton = ResearchUiParts.button(ResearchUiParts.text("filter_all"), () -> {
            // Cycles ALL, AVAILABLE, UNLOCKED and back to ALL; rebuild forces the next tick to
            // refilter and rebuild the graph even if nothing in the snapshot changed.
            filter = Filter.values()[(filter.ordinal() + 1) % Filter.values().length]; rebuild = true;
        });
        filterButton.addEventListener("tick", event -> filterButton.text.setText(
                ResearchUiParts.text("filter_" + filter.name().toLowerCase(Locale.ROOT))));
        pageToggle = ResearchUiParts.button(ResearchUiParts.text(page.key), () -> {
            // Switching page only re-lays out existing panes; nothing is rebuilt.
            page = page == Page.GRAPH ? Page.PROJECTS : Page.GRAPH; updatePages();
        });
        // Each click moves the scale by a fixed 0.15 step; no bound is applied here.
        zoomOut = ResearchUiParts.button(Component.literal("\u2212"),
                () -> graph.graphView.setScale(graph.graphView.getScale() - 0.15f));
        zoomIn = ResearchUiParts.button(Component.literal("+"),
                () -> graph.graphView.setScale(graph.graphView.getScale() + 0.15f));
        reset = ResearchUiParts.button(ResearchUiParts.text("reset"), graph::resetViewport);
        // Wraps the menu's own target slot, so item movement goes through the native slot rather
        // than a copy.
        targetSlot = new ItemSlot(menu.targetSlot());
        targetSlot.setId("research_station_target");
        SharedBackpackStyles.standalone(targetSlot);
        targetSlot.style(style -> style.tooltips(ResearchUiParts.text("target_empty")));
        // The frame hosts the graph, the target slot and the empty-catalog label, so all three are
        // laid out together with the graph pane.
        graphFrame = new ResearchGraphFrame(graph, targetSlot, empty);
        graphPane.addChild(graphFrame);
        projectPane.style(style -> style.backgroundTexture(ResearchUiParts.roundedFrame(0xFFCBCCD4, 0xFFF2F2F2)));
        projectTitle.style(style -> style.backgroundTexture(ResearchUiParts.roundedFrame(0xFF9AB5A5, 0xFFF2F2F2)));
        projectTitle.textStyle(style -> style
                .fontSize(13)
                .adaptiveWidth(false)
                .adaptiveHeight(false)
                .textAlignHorizontal(Horizontal.CENTER)
                .textAlignVertical(Vertical.CENTER));
        projects.viewPort.style(style -> style.backgroundTexture(ResearchUiParts.roundedFrame(0xFFADB0C4, 0xFFF2F2F2)));
        projects.verticalScroller.scrollContainer.style(style ->
                style.backgroundTexture(ResearchUiParts.rounded(0xFFCBCCD4)));
        projects.viewContainer(view -> view.layout(layout -> layout.alignItems(AlignItems.CENTER)));
        projectPane.addChildren(projectTitle, projects);
        research.addChildren(graphPane, projectPane);
        // A high z-index keeps the backpack window above the graph and controls, which sit at
        // z-index 10.
        backpack.style(style -> style.zIndex(1000));
        backpack.setId("research_station_backpack");
        SharedBackpackStyles.window(backpack, backpackHeader);
        backpackHeader.setAllowHitTest(false); backpack.addChild(backpackHeader);
        backpackInventory.setId("research_station_player_inventory");
        SharedBackpackStyles.inventory(backpackInventory); backpack.addChild(backpackInventory);
        // Dragging starts only with the left button and only when the press is not on an item
        // slot, so slot clicks still move items; any drag sets backpackDragged so later resizes
        // keep the new position.
        WindowDragHelper.setDragMove(backpack, backpack, event -> event.button == 0 && !(event.target instanceof ItemSlot),
                event -> backpackDragged = true);
        // Teams panel and backpack start hidden; updatePages and the backpack button toggle them
        // later.
        root.addChild(teams); ResearchUiParts.show(teams, false);
        root.addChild(backpack); ResearchUiParts.show(backpack, false);
        backpackButton = ResearchUiParts.button(ResearchUiParts.text("backpack"), () -> {
            // The backpack only flips visibility; its slots stay mounted whether shown or hidden.
            backpackOpen = !backpackOpen; ResearchUiParts.show(backpack, backpackOpen);
        });
        buildControls();
        // Refresh runs only on the client side because it reads the synced snapshot and builds
        // client widgets.
        root.addEventListener("tick", event -> { if (!menu.isServerSide()) refresh(); });
        // Lays everything out once for the fallback layout so the tree has sizes before LDLib2
        // calls resize with the real viewport.
        resize(Size.of(layout.width(), layout.height()));
    }

    /**
     * Assembles the scrollable sidebar: a row with the backpack and close buttons, the team tab,
     * then the research-only controls that updatePages hides while the teams panel is open.
     */
    private void buildControls() {
        controls.setId("research_station_controls");
        controls.style(style -> style.zIndex(10));
        controls.viewPort.style(style -> style.backgroundTexture(ResearchUiParts.roundedFrame(0xFFCBCCD4, 0xFFF2F2F2)));
        controls.viewContainer(view -> view.layout(layout -> layout.paddingAll(6).gapAll(6)));
        UIElement shortcuts = new UIElement();
        shortcuts.layout(layout -> layout.widthPercent(100).height(22).flexDirection(FlexDirection.ROW)
                .gapAll(4).flexShrink(0));
        // Width 0 with flex 1 and min width 0 lets the backpack button take all space left beside
        // the fixed 22-wide close button; the zoom buttons below split their row evenly the same
        // way.
        backpackButton.layout(layout -> layout.flex(1).width(0).minWidth(0));
        close.layout(layout -> layout.width(22).flexShrink(0));
        shortcuts.addChildren(backpackButton, close);
        researchControls.layout(layout -> layout.widthPercent(100).heightAuto()
                .flexDirection(FlexDirection.COLUMN).gapAll(6).flexShrink(0));
        researchControls.addChildren(scopeToggle, filterButton, pageToggle);
        UIElement zoom = new UIElement();
        zoom.layout(layout -> layout.widthPercent(100).height(22).flexDirection(FlexDirection.ROW)
                .gapAll(4).flexShrink(0));
        zoomOut.layout(layout -> layout.flex(1).width(0).minWidth(0));
        zoomIn.layout(layout -> layout.flex(1).width(0).minWidth(0));
        zoom.addChildren(zoomOut, zoomIn);
        researchControls.addChildren(zoom, reset);
        controls.addScrollViewChild(shortcuts);
        controls.addScrollViewChild(teamTab);
        controls.addScrollViewChild(researchControls);
        root.addChild(controls);
    }

    /**
     * Mounts the station on a menu that has neither a ModularUI nor any slots yet; setting the
     * ModularUI is expected to populate the slots, and the code then verifies exactly one target
     * slot followed by 36 player slots.
     */
    public static ModularUI mount(ResearchStationMenu menu) {
        // The double cast goes through Object because the menu type does not declare the holder
        // interface at compile time.
        IModularUIHolderMenu holder = (IModularUIHolderMenu) (Object) menu;
        if (holder.getModularUI() != null || !menu.slots.isEmpty()) {
            throw new IllegalStateException("Research station requires an unmounted native LDLib2 menu");
        }
        ResearchStationUi station = new ResearchStationUi(menu);
        var styles = new ObjectArrayList<Stylesheet>();
        styles.add(DEStylesheets.SHARED_BACKPACK.get());
        // station::resize is passed as the viewport callback, so every viewport change re-runs the
        // whole layout.
        ModularUI ui = ModularUI.of(UI.of(station.root, styles, station::resize), menu.getPlayer());
        holder.setModularUI(ui);
        if (menu.slots.size() != 37 || menu.slots.getFirst() != menu.targetSlot()) {
            throw new IllegalStateException("Research station must mount exactly one target and 36 native player slots");
        }
        for (int index = 1; index < menu.slots.size(); index++) {
            Slot slot = menu.slots.get(index);
            ItemSlot mounted = holder.getItemSlot(slot);
            // Maps menu slot order to player inventory indices: menu 1 to 27 are the main
            // inventory 9 to 35, and menu 28 to 36 are the hotbar 0 to 8. For example, index 1
            // gives 9, index 27 gives 35, index 28 gives 0 and index 36 gives 8.
            int inventoryIndex = index <= 27 ? index + 8 : index - 28;
            // Any slot that points at another container, another index or a widget not bound to
            // that slot aborts the mount with the failing index.
            if (slot.container != menu.getPlayer().getInventory() || slot.getContainerSlot() != inventoryIndex
                    || mounted == null || mounted.getSlot() != slot) {
                throw new IllegalStateException("Research station native player slot mapping diverged at " + index);
            }
        }
        return ui;
    }

    /**
     * Recomputes every position from a fresh ResearchStationLayout and returns the size the root
     * actually uses, which may differ from the viewport offered.
     */
    private Size resize(Size viewport) {
        layout = ResearchStationLayout.forViewport(viewport.getWidth(), viewport.getHeight());
        int width = layout.width(), height = layout.height(), margin = layout.margin(),
                workspaceWidth = layout.workspaceWidth();
        root.layout(style -> style.width(width).height(height));
        ResearchUiParts.at(research, 0, 0, width, height);
        ResearchUiParts.at(title, margin, margin, workspaceWidth, 22);
        // Math.max keeps the controls height at least 1 when the viewport is shorter than two
        // margins.
        ResearchUiParts.at(controls, layout.controlsLeft(), margin, layout.controlsWidth(),
                Math.max(1, height - margin * 2));
        int projectHeight = layout.bodyHeight();
        ResearchUiParts.at(projectPane, layout.sidebarLeft(), layout.bodyTop(), layout.sidebarWidth(), projectHeight);
        // The project list sits 6 in from each side, under a 30-high title at y 5; its height is
        // the pane height minus 46, never below 1.
        int projectInset = 6, projectContentWidth = Math.max(1, layout.sidebarWidth() - projectInset * 2);
        ResearchUiParts.at(projectTitle, projectInset, 5, projectContentWidth, 30);
        ResearchUiParts.at(projects, projectInset, 41, projectContentWidth,
                Math.max(1, projectHeight - 46));
        teams.resize(margin, layout.bodyTop(), workspaceWidth, layout.bodyHeight());
        ResearchBackpackLayout backpackLayout = ResearchBackpackLayout.fixed();
        // Until the user has dragged the window it is centered. For example, with a width of 800
        // and a backpack 200 wide it starts at x 300; a dragged x of 700 is clamped to 600 so the
        // window stays inside the root.
        int backpackLeft = backpackDragged && backpackPositioned ? Math.round(backpack.getLayoutX())
                : (width - backpackLayout.width()) / 2;
        int backpackTop = backpackDragged && backpackPositioned ? Math.round(backpack.getLayoutY())
                : (height - backpackLayout.height()) / 2;
        ResearchUiParts.at(backpack, Math.clamp(backpackLeft, 0, Math.max(0, width - backpackLayout.width())),
                Math.clamp(backpackTop, 0, Math.max(0, height - backpackLayout.height())),
                backpackLayout.width(), backpackLayout.height());
        int backpackHeaderTop = backpackLayout.padding() / 2;
        ResearchUiParts.at(backpackHeader, backpackLayout.padding(), backpackHeaderTop,
                backpackLayout.inventoryWidth(), backpackLayout.headerHeight());
        backpackHeader.textStyle(style -> style.fontSize(10).adaptiveHeight(false));
        ResearchUiParts.at(backpackInventory, backpackLayout.padding(), backpackLayout.inventoryTop(),
                backpackLayout.inventoryWidth(), backpackLayout.inventoryHeight());
        // Slot padding scales with slot size, a 1/18 share of it, so the item art keeps its
        // proportions at any slot size.
        backpackInventory.apply(slot -> slot.layout(style -> style.width(backpackLayout.slotSize())
                .height(backpackLayout.slotSize()).paddingAll(backpackLayout.slotSize() / 18f).flexShrink(0)));
        for (InventorySlots.Row row : backpackInventory.rows) {
            row.layout(style -> style.width(backpackLayout.inventoryWidth())
                    .height(backpackLayout.slotSize()).gapAll(0).flexShrink(0));
        }
        backpackInventory.hotbar.layout(style -> style.width(backpackLayout.inventoryWidth())
                .height(backpackLayout.slotSize()).marginTop(backpackLayout.hotbarGap()).gapAll(0)
                .flexShrink(0));
        // Set after the first placement so a later drag position is only trusted once a layout
        // position exists.
        backpackPositioned = true;
        // Page visibility and graph width depend on the new layout, so they are recomputed on
        // every resize.
        updatePages();
        return Size.of(width, height);
    }

    /**
     * Shows either the research workspace or the teams panel, then splits the workspace between
     * graph and projects. On wide layouts the graph stays beside the project pane at the narrower
     * graphWidth; otherwise the project page replaces the graph entirely.
     */
    private void updatePages() {
        // The research container is a plain wrapper; disabling its hit testing stops it from
        // swallowing clicks meant for its children.
        ResearchUiParts.show(research, !showTeams); research.setAllowHitTest(false);
        ResearchUiParts.show(researchControls, !showTeams);
        ResearchUiParts.show(teams, showTeams);
        boolean projectsOpen = page == Page.PROJECTS;
        ResearchUiParts.show(graphPane, layout.wide() || !projectsOpen);
        ResearchUiParts.show(projectPane, projectsOpen);
        int graphWidth = projectsOpen && layout.wide() ? layout.graphWidth() : layout.workspaceWidth();
        ResearchUiParts.at(graphPane, layout.margin(), layout.bodyTop(), graphWidth, layout.bodyHeight());
        ResearchUiParts.at(graphFrame, 0, 0, graphWidth, layout.bodyHeight());
        pageToggle.text.setText(ResearchUiParts.text(page.key));
    }

    private ItemStack target() { return menu.targetSlot().getItem(); }

    /**
     * Changing scope reads back the selection remembered for the new scope, drops the hover and
     * forces a graph rebuild on the next tick.
     */
    private void setScope(ResearchScope value) {
        scope = value; selection.scope(value); selected = selection.selected(); hovered = null; rebuild = true;
    }

    private void toggleTeams() { showTeams = !showTeams; updatePages(); }

    /**
     * Does nothing when the target item, the snapshot revision and the rebuild flag are all
     * unchanged; otherwise reparses the snapshot only if the target or revision moved, then always
     * refreshes graph, cards and projects.
     */
    private void refresh() {
        boolean targetChanged = !ItemStack.matches(previousTarget, target());
        boolean snapshotChanged = revision != menu.viewRevision();
        if (!targetChanged && !snapshotChanged && !rebuild) return;
        if (targetChanged) {
            // Automatically switches to the item-upgrade scope when a new item appears and nothing
            // is selected; re-inserting the same item type, or changing only its count or
            // components, keeps the current scope.
            if (selected == null && !target().isEmpty() && (previousTarget.isEmpty() || !ItemStack.isSameItem(previousTarget, target()))) {
                setScope(ResearchScope.ITEM_UPGRADE);
            }
            // A copy is kept because the slot's stack can be modified in place, which would make
            // the next comparison see no change.
            previousTarget = target().copy(); rebuild = true;
        }
        if (snapshotChanged || targetChanged) {
            revision = menu.viewRevision();
            // The unlocked set merges global unlocks, player upgrades and the upgrades already
            // recorded on the target item, so prerequisites can be met by any of the three.
            unlocked = ResearchNbt.readIds(menu.snapshot(), "unlocked");
            unlocked.addAll(ResearchNbt.readIds(menu.snapshot(), "player_upgrades"));
            unlocked.addAll(ItemResearchUpgrades.of(target()).ids());
            conditionEvaluations.clear();
            // Type 10 is the NBT compound tag id, so getList only returns compound entries and the
            // casts below hold.
            for (Tag value : menu.snapshot().getList("condition_results", 10)) {
                CompoundTag tag = (CompoundTag) value;
                conditionEvaluations.put(ResourceLocation.parse(tag.getString("id")),
                        new ResearchConditionEvaluation(ResearchNbt.readConditions(tag, "satisfied"),
                                ResearchNbt.readConditions(tag, "unavailable")));
            }
            technologyExclusionWinners.clear();
            technologyExclusionWinners.putAll(ResearchNbt.readExclusions(menu.snapshot(), "technology_exclusions"));
            playerExclusionWinners.clear();
            playerExclusionWinners.putAll(ResearchNbt.readExclusions(menu.snapshot(), "player_exclusions"));
            mutualConflicts.clear();
            mutualConflicts.putAll(ResearchNbt.readExclusions(menu.snapshot(), "mutual_conflicts"));
            projectNodes.clear(); projectData.clear();
            // Each project entry carries its own serialized node, so a project stays displayable
            // even if its node is no longer in the catalog; its condition results replace any
            // catalog-wide ones.
            for (Tag value : menu.snapshot().getList("projects", 10)) {
                CompoundTag tag = (CompoundTag) value;
                ResearchNode node = ResearchNbt.readNode(tag.getCompound("node"), menu.getPlayer().registryAccess());
                projectNodes.put(node.id(), node); projectData.put(node.id(), tag);
                conditionEvaluations.put(node.id(), new ResearchConditionEvaluation(
                        ResearchNbt.readConditions(tag, "satisfied_conditions"),
                        ResearchNbt.readConditions(tag, "unavailable_conditions")));
            }
            teams.refresh(menu.snapshot().getCompound("teams"));
        }
        refreshGraph(); refreshExpandedNodes(); refreshProjects();
        targetSlot.style(style -> style.tooltips(ResearchUiParts.text(menu.targetLocked() ? "target_locked"
                : target().isEmpty() ? "target_empty" : "target_ready")));
    }

    /**
     * A node can be started only when prerequisites and conditions are met, nothing excludes or
     * conflicts with it, it is neither unlocked nor already a project, and in item scope it
     * matches the target.
     */
    private boolean available(ResearchNode node) {
        return node.prerequisitesSatisfied(unlocked) && conditionsSatisfied(node)
                && exclusionWinner(node) == null && mutualConflict(node) == null
                && !unlocked.contains(node.id()) && !projectData.containsKey(node.id()) && canTarget(node);
    }

    private boolean conditionsSatisfied(ResearchNode node) {
        ResearchConditionEvaluation evaluation = lookup(conditionEvaluations, node.id());
        // Without a reported evaluation a node counts as satisfied only if it declares no
        // conditions at all.
        return evaluation == null ? node.requiredConditions().isEmpty() && node.optionalConditionGroups().isEmpty()
                : evaluation.satisfies(node);
    }

    /**
     * Returns the id that excludes this node, or null. A project entry decides alone: if it exists
     * without an exclusion_winner key, the result is null and the scope maps are not consulted.
     */
    private @Nullable ResourceLocation exclusionWinner(ResearchNode node) {
        CompoundTag pending = lookup(projectData, node.id());
        if (pending != null) return pending.contains("exclusion_winner")
                ? ResourceLocation.parse(pending.getString("exclusion_winner")) : null;
        return switch (node.scope()) {
            case TECHNOLOGY -> lookup(technologyExclusionWinners, node.id());
            // Item-upgrade exclusions come from the target item itself, not from the snapshot, so
            // they follow whichever item is in the slot.
            case ITEM_UPGRADE -> ItemResearchExclusions.of(target()).winner(node.id());
            case PLAYER_UPGRADE -> lookup(playerExclusionWinners, node.id());
        };
    }

    /**
     * Same precedence as exclusionWinner: a project entry's own mutual_conflict value wins over
     * the snapshot-wide map.
     */
    private @Nullable ResourceLocation mutualConflict(ResearchNode node) {
        CompoundTag pending = lookup(projectData, node.id());
        if (pending != null) return pending.contains("mutual_conflict")
                ? ResourceLocation.parse(pending.getString("mutual_conflict")) : null;
        return lookup(mutualConflicts, node.id());
    }

    /**
     * Technology and player scopes read instant mode from snapshot flags; item upgrades read it
     * from a data component on the target, defaulting to false.
     */
    private boolean instantResearchEnabled(ResearchNode node) {
        return switch (node.scope()) {
            case TECHNOLOGY -> menu.snapshot().getBoolean("instant_technology");
            case ITEM_UPGRADE -> target().getOrDefault(DEDataComponents.RESEARCH_INSTANT.get(), false);
            case PLAYER_UPGRADE -> menu.snapshot().getBoolean("instant_player");
        };
    }

    private Component scopeLabel() { return ResearchUiParts.text(scope.name().toLowerCase(Locale.ROOT)); }
    private ResearchScope nextScope() { return ResearchScope.values()[(scope.ordinal() + 1) % ResearchScope.values().length]; }

    /**
     * Filters the catalog to the current scope, target and filter, adds project nodes absent from
     * the catalog, and rebuilds the graph only when the id list, definitions revision or rebuild
     * flag changed; card states and exclusion marks are refreshed every call.
     */
    private void refreshGraph() {
        ObjectList<ResearchNode> shown = new ObjectArrayList<>();
        for (ResearchNode node : menu.nodes().values()) {
            // In item scope a node must match the target stack; the AVAILABLE and UNLOCKED filters
            // apply on top of the scope check.
            if (node.scope() == scope
                    && (scope != ResearchScope.ITEM_UPGRADE || node.target().matches(target()))
                    && (filter != Filter.AVAILABLE || available(node))
                    && (filter != Filter.UNLOCKED || unlocked.contains(node.id()))) shown.add(node);
        }
        // Project nodes missing from the catalog are still shown.
        if (filter == Filter.ALL) {
            // shownIds.add returns false for ids already listed, so a project node that is also in
            // the catalog is never added twice.
            ObjectSet<ResourceLocation> shownIds = new ObjectOpenHashSet<>();
            shown.forEach(node -> shownIds.add(node.id()));
            for (ResearchNode node : projectNodes.values()) {
                if (node.scope() == scope && shownIds.add(node.id())) shown.add(node);
            }
        }
        // Sorting by id string makes the order, and so the equality check against visibleIds,
        // independent of map iteration order.
        shown.sort(Comparator.comparing(node -> node.id().toString()));
        ObjectList<ResourceLocation> nextIds = new ObjectArrayList<>();
        shown.forEach(node -> nextIds.add(node.id()));
        long definitions = menu.snapshot().getLong("definitions_revision");
        // Any of these forces a full rebuild; otherwise existing cards are kept and only their
        // state text and progress are updated.
        boolean topologyChanged = rebuild || definitions != graphDefinitionRevision || !visibleIds.equals(nextIds);
        if (topologyChanged) {
            visibleIds = nextIds; graphDefinitionRevision = definitions; buildGraph(shown); rebuild = false;
        }
        for (ResearchNode node : shown) {
            CompoundTag pending = lookup(projectData, node.id());
            boolean completed = unlocked.contains(node.id());
            // Unlocked wins over project status, which wins over plain availability.
            Component state = completed ? ResearchUiParts.text("unlocked")
                    : pending != null ? projectStatus(node, pending)
                    : ResearchUiParts.text(available(node) ? "available" : "unavailable");
            // Only a project flagged running shows RUNNING; a paused, faulted or blocked project
            // is IDLE like a node without a project.
            ResearchGraphNode.Progress progress = completed ? ResearchGraphNode.Progress.COMPLETED
                    : pending != null && pending.getBoolean("running") ? ResearchGraphNode.Progress.RUNNING
                    : ResearchGraphNode.Progress.IDLE;
            graphNodes.get(node.id()).state(state, progress);
        }
        ObjectSet<ResourceLocation> excluded = new ObjectOpenHashSet<>();
        ObjectSet<ResourceLocation> winners = new ObjectOpenHashSet<>();
        switch (scope) {
            case TECHNOLOGY -> {
                excluded.addAll(technologyExclusionWinners.keySet());
                winners.addAll(technologyExclusionWinners.values());
            }
            case ITEM_UPGRADE -> {
                Object2ObjectMap<ResourceLocation, ResourceLocation> itemWinners =
                        ItemResearchExclusions.of(target()).winners();
                excluded.addAll(itemWinners.keySet());
                winners.addAll(itemWinners.values());
            }
            case PLAYER_UPGRADE -> {
                excluded.addAll(playerExclusionWinners.keySet());
                winners.addAll(playerExclusionWinners.values());
            }
        }
        graph.excluded(excluded, winners);
        // The empty label is never shown in item scope; elsewhere its text says whether the
        // catalog itself is empty or just the filter left nothing.
        ResearchUiParts.show(empty, scope != ResearchScope.ITEM_UPGRADE && shown.isEmpty());
        empty.setText(ResearchUiParts.text(menu.nodes().isEmpty() ? "catalog_empty" : "filter_empty"));
        graph.focus(selected, hovered);
    }

    /**
     * Creates a card per node plus a root card in item scope (only with a target) or player scope,
     * wires prerequisite edges between shown cards, and computes a layered layout from the
     * dependency map before loading the model.
     */
    private void buildGraph(ObjectList<ResearchNode> nodes) {
        ResearchGraph model = new ResearchGraph();
        graphNodes.clear();
        Object2ObjectMap<ResourceLocation, ObjectSet<ResourceLocation>> dependencies = new Object2ObjectOpenHashMap<>();
        if (scope == ResearchScope.ITEM_UPGRADE && !target().isEmpty()) {
            ResearchGraphNode item = new ResearchGraphNode(ITEM_ROOT, target().getHoverName(),
                    target().copy(), this::select, this::hover, this::positionNodes);
            item.state(ResearchUiParts.text("initial_item"), ResearchGraphNode.Progress.IDLE);
            model.models().add(item); graphNodes.put(ITEM_ROOT, item);
            dependencies.put(ITEM_ROOT, new ObjectOpenHashSet<>());
        }
        if (scope == ResearchScope.PLAYER_UPGRADE) {
            ResearchGraphNode player = new ResearchGraphNode(PLAYER_ROOT, ResearchUiParts.text("player_root"),
                    new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace("player_head"))),
                    this::select, this::hover, this::positionNodes);
            player.state(ResearchUiParts.text("player_root"), ResearchGraphNode.Progress.IDLE);
            model.models().add(player);
            graphNodes.put(PLAYER_ROOT, player);
            dependencies.put(PLAYER_ROOT, new ObjectOpenHashSet<>());
        }
        for (ResearchNode node : nodes) {
            ResearchGraphNode view = new ResearchGraphNode(node.id(), Component.translatable(node.name()),
                    new ItemStack(BuiltInRegistries.ITEM.get(node.icon())), this::select, this::hover,
                    this::positionNodes);
            model.models().add(view); graphNodes.put(node.id(), view);
            dependencies.put(node.id(), node.prerequisiteIds());
        }
        for (ResearchNode node : nodes) {
            ResearchGraphNode to = graphNodes.get(node.id());
            boolean connected = false;
            // Prerequisites that are not on the graph, for example filtered out or from another
            // scope, are skipped without drawing an edge.
            for (ResourceLocation id : node.prerequisiteIds()) {
                ResearchGraphNode from = lookup(graphNodes, id);
                if (from == null) continue;
                model.models().connect(from.getOutputsById().get("unlocks"), to.getInputsById().get("requires"));
                connected = true;
            }
            ResourceLocation rootId = scope == ResearchScope.ITEM_UPGRADE ? ITEM_ROOT
                    : scope == ResearchScope.PLAYER_UPGRADE ? PLAYER_ROOT : null;
            // A card with no drawn incoming edge hangs off the scope's root card so it is not left
            // floating; in technology scope there is no root, so such cards stay top-level.
            if (!connected && rootId != null && graphNodes.containsKey(rootId)) {
                model.models().connect(graphNodes.get(rootId).getOutputsById().get("unlocks"),
                        to.getInputsById().get("requires"));
                dependencies.get(node.id()).add(rootId);
            }
        }
        graphLayout = ResearchGraphLayout.forDependencies(dependencies);
        // Cards are given their presentation before positioning so the layout uses the sizes of
        // expanded cards, not collapsed ones.
        refreshExpandedNodes();
        positionNodes();
        graph.loadGraph(model);
        // Loading a new model drops the view's selection, so the selected card is marked again if
        // it survived the rebuild.
        if (selected != null && graphNodes.containsKey(selected)) {
            graph.addSelected(graphNodes.get(selected));
        }
        graph.focus(selected, hovered);
    }

    /**
     * Clicking the selected card again clears the selection; any click also switches back to the
     * graph page so the expanded card is visible.
     */
    private void select(ResourceLocation id) {
        selected = id.equals(selected) ? null : id;
        selection.select(selected);
        graph.clearAllSelected();
        if (selected != null && graphNodes.containsKey(selected)) {
            graph.addSelected(graphNodes.get(selected));
        }
        graph.focus(selected, hovered);
        refreshExpandedNodes();
        page = Page.GRAPH; updatePages();
    }

    private void hover(ResourceLocation id, boolean inside) {
        // A leave event only counts for the card currently hovered; for example, after entering B,
        // a late leave from A is ignored and B stays hovered.
        if (!inside && !id.equals(hovered)) return;
        ResourceLocation next = inside ? id : null;
        // Unchanged hover skips refocusing and card updates, which avoids re-laying out on
        // repeated enter events.
        if (Objects.equals(hovered, next)) return;
        hovered = next;
        graph.focus(selected, hovered);
        refreshExpandedNodes();
    }

    /**
     * Gives each card its presentation: selected shows details, hovered shows costs, all others
     * collapse. The selected card takes precedence when it is also hovered.
     */
    private void refreshExpandedNodes() {
        // The prerequisite path is cleared when the selection is not on the current graph, for
        // example after a scope switch.
        prerequisitePath.update(selected != null && graphNodes.containsKey(selected) ? selected : null,
                menu.nodes(), projectNodes, unlocked);
        boolean changed = false;
        for (ResearchGraphNode node : graphNodes.values()) {
            ResearchGraphNode.Presentation presentation = node.researchId().equals(selected)
                    ? ResearchGraphNode.Presentation.DETAILS
                    : node.researchId().equals(hovered)
                    ? ResearchGraphNode.Presentation.COSTS
                    : ResearchGraphNode.Presentation.COLLAPSED;
            changed |= node.presentation() != presentation;
            node.present(presentation);
            if (presentation != ResearchGraphNode.Presentation.COLLAPSED) {
                // Content is regenerated each pass, so cost and detail text follows the latest
                // snapshot while a card stays open.
                node.content((costs, details) -> populateNode(costs, details, node.researchId(), presentation));
            }
        }
        // Card sizes change with presentation, so positions are recomputed only when at least one
        // card switched mode.
        if (changed) positionNodes();
    }

    /**
     * Measures every card, asks graphLayout for positions and applies them; every card id must
     * have an entry in the layout built from the same graph.
     */
    private void positionNodes() {
        Object2ObjectMap<ResourceLocation, ResearchGraphLayout.CardSize> sizes =
                new Object2ObjectOpenHashMap<>();
        for (ResearchGraphNode node : graphNodes.values()) {
            sizes.put(node.researchId(),
                    new ResearchGraphLayout.CardSize(node.layoutWidth(), node.layoutHeight()));
        }
        Object2ObjectMap<ResourceLocation, ResearchGraphLayout.Position> positions =
                graphLayout.positions(sizes);
        for (ResearchGraphNode node : graphNodes.values()) {
            ResearchGraphLayout.Position next = positions.get(node.researchId());
            node.setPosition(new Vector2f(next.x(), next.y()));
        }
    }

    /**
     * Fills an expanded card. Costs always list time, energy and materials; DETAILS adds the
     * description, prerequisites, conditions, exclusions and the action button that fits the
     * node's state.
     */
    private void populateNode(UIElement costs, UIElement details, ResourceLocation nodeId,
                              ResearchGraphNode.Presentation presentation) {
        if (ITEM_ROOT.equals(nodeId) || PLAYER_ROOT.equals(nodeId)) {
            costs.addChild(ResearchUiParts.label(ResearchUiParts.text("materials_none")));
            if (presentation == ResearchGraphNode.Presentation.DETAILS) {
                details.addChild(ResearchUiParts.label(ResearchUiParts.text(
                        ITEM_ROOT.equals(nodeId) ? "initial_description" : "player_initial_description")));
            }
            return;
        }
        // Project nodes are checked first because they carry the node definition the project was
        // started with.
        ResearchNode node = lookup(projectNodes, nodeId);
        if (node == null) node = lookup(menu.nodes(), nodeId);
        if (node == null) {
            costs.addChild(ResearchUiParts.label(ResearchUiParts.text("select_node")));
            return;
        }
        // node is reassigned above, so this final copy is what the request lambdas capture.
        ResearchNode displayed = node;
        CompoundTag pending = lookup(projectData, node.id());
        // Unlocked nodes never show as instant; a project keeps the instant flag it was started
        // with rather than the current setting.
        boolean instant = !unlocked.contains(node.id())
                && (pending == null ? instantResearchEnabled(node) : pending.getBoolean("instant"));
        if (presentation == ResearchGraphNode.Presentation.DETAILS) {
            details.addChild(ResearchUiParts.label(Component.translatable(node.description())));
        }
        if (instant) {
            costs.addChild(ResearchUiParts.label(ResearchUiParts.text("instant_research_enabled")));
        }
        // Time is shown in ticks and seconds at 20 ticks per second; for example, 1200 ticks reads
        // as 60.0 seconds.
        costs.addChild(ResearchUiParts.label(ResearchUiParts.text("time",
                node.researchTicks(), format(node.researchTicks() / 20d))));
        // Energy shows the per-tick rate and the total; for example, 10 per tick over 1200 ticks
        // gives 12000.0.
        costs.addChild(ResearchUiParts.label(ResearchUiParts.text("energy", format(node.aePerTick()),
                format(node.aePerTick() * node.researchTicks()))));
        costs.addChild(ResearchUiParts.label(ResearchUiParts.text("materials")));
        if (node.inputs().isEmpty()) {
            costs.addChild(ResearchUiParts.label(ResearchUiParts.text("materials_none")));
        } else {
            UIElement materials = new UIElement();
            materials.layout(layout -> layout.widthPercent(100).heightAuto()
                    .flexDirection(FlexDirection.COLUMN).gapAll(0).flexShrink(0));
            for (ResearchInput input : node.inputs()) {
                AeKeyAmountRow row = new AeKeyAmountRow();
                row.setFontSize(9);
                row.setEntry(input.key(), BigInteger.valueOf(input.amount()));
                materials.addChild(row);
            }
            costs.addChild(materials);
        }
        // The hover card stops after costs; prerequisites, conditions and buttons appear only on
        // the selected card.
        if (presentation == ResearchGraphNode.Presentation.COSTS) return;
        // Requesting materials is offered only for nodes that have no project, are not unlocked
        // and are not instant.
        if (pending == null && !unlocked.contains(node.id()) && !instant) {
            Button orderMaterials = ResearchUiParts.graphButton(
                    ResearchUiParts.text("request_materials"),
                    () -> menu.request("request_materials", displayed.id().toString()));
            orderMaterials.setActive(stationOperable() && available(node));
            details.addChild(orderMaterials);
        }
        for (ResourceLocation id : node.requiredPrerequisites()) {
            ResearchNode prerequisite = lookup(menu.nodes(), id);
            details.addChild(ResearchUiParts.label(ResearchUiParts.text(
                    unlocked.contains(id) ? "prerequisite_met" : "prerequisite_missing",
                    prerequisite == null ? Component.literal(id.toString())
                            : Component.translatable(prerequisite.name()))));
        }
        for (ObjectSet<ResourceLocation> group : node.optionalPrerequisiteGroups()) {
            details.addChild(ResearchUiParts.label(ResearchUiParts.text("prerequisite_optional")));
            for (ResourceLocation id : group) {
                ResearchNode prerequisite = lookup(menu.nodes(), id);
                details.addChild(ResearchUiParts.label(ResearchUiParts.text(
                        unlocked.contains(id) ? "prerequisite_met" : "prerequisite_missing",
                        prerequisite == null ? Component.literal(id.toString())
                                : Component.translatable(prerequisite.name()))));
            }
        }
        addConditions(details, node);
        if (!node.mutuallyExclusive().isEmpty()) {
            details.addChild(ResearchUiParts.label(ResearchUiParts.text("mutually_exclusive")));
            for (ResourceLocation exclusive : node.mutuallyExclusive()) {
                details.addChild(ResearchUiParts.label(nodeName(exclusive)));
            }
        }
        ResourceLocation exclusionWinner = exclusionWinner(node);
        if (exclusionWinner != null) {
            details.addChild(ResearchUiParts.label(ResearchUiParts.text("mutually_excluded_by",
                    nodeName(exclusionWinner))));
        }
        ResourceLocation conflict = mutualConflict(node);
        if (conflict != null) {
            details.addChild(ResearchUiParts.label(ResearchUiParts.text("mutual_project_running",
                    nodeName(conflict))));
        }
        if (unlocked.contains(node.id())) {
            details.addChild(ResearchUiParts.label(ResearchUiParts.text("unlocked")));
        } else if (pending != null) {
            details.addChild(ResearchUiParts.label(projectStatus(node, pending)));
            if (pending.getBoolean("running")) {
                Button cancel = ResearchUiParts.graphButton(ResearchUiParts.text("cancel"),
                        () -> menu.request("cancel", displayed.id().toString()));
                cancel.setActive(pending.getBoolean("can_control"));
                details.addChild(cancel);
            } else {
                Button resume = ResearchUiParts.graphButton(ResearchUiParts.text(
                        instant ? "start_instant" : "resume"),
                        () -> menu.request("resume", displayed.id().toString()));
                // Resuming needs the project's own control and resume flags; a non-instant resume
                // also needs an operable station and fewer than two running projects, so with two
                // already running it stays disabled.
                resume.setActive(pending.getBoolean("can_control")
                        && pending.getBoolean("can_resume")
                        && (instant || stationOperable() && runningCount() < 2));
                details.addChild(resume);
            }
        } else {
            Button start = ResearchUiParts.graphButton(ResearchUiParts.text(
                    instant ? "start_instant" : "start"),
                    () -> menu.request("start", displayed.id().toString()));
            // Instant starts skip both the station state and the two-project limit but still
            // require the node to be available.
            start.setActive((instant || stationOperable()) && available(node)
                    && (instant || runningCount() < 2));
            details.addChild(start);
        }
    }

    /**
     * Non-item nodes always pass; item nodes need a target in the slot that matches the node's
     * target.
     */
    private boolean canTarget(ResearchNode node) {
        return node.scope() != ResearchScope.ITEM_UPGRADE
                || (!target().isEmpty() && node.target().matches(target()));
    }

    /**
     * Lists required conditions, then each optional group under its own heading; with no
     * evaluation for the node every condition shows as missing.
     */
    private void addConditions(UIElement details, ResearchNode node) {
        ResearchConditionEvaluation evaluation = lookup(conditionEvaluations, node.id());
        if (node.requiredConditions().isEmpty() && node.optionalConditionGroups().isEmpty()) return;
        if (!node.requiredConditions().isEmpty()) {
            details.addChild(ResearchUiParts.label(ResearchUiParts.text("conditions_required")));
            for (ResearchCondition condition : node.requiredConditions()) {
                addCondition(details, condition, evaluation);
            }
        }
        for (ObjectSet<ResearchCondition> group : node.optionalConditionGroups()) {
            details.addChild(ResearchUiParts.label(ResearchUiParts.text("conditions_optional")));
            for (ResearchCondition condition : group) {
                addCondition(details, condition, evaluation);
            }
        }
    }

    private static void addCondition(UIElement details, ResearchCondition condition,
                                     @Nullable ResearchConditionEvaluation evaluation) {
        Component name = switch (condition) {
            case AdvancementResearchCondition advancement ->
                    ResearchUiParts.text("condition_advancement", advancement.id());
            case FtbQuestTaskCondition task -> task.quest() == null
                    ? ResearchUiParts.text("condition_ftbquests_task", task.taskId())
                    : ResearchUiParts.text("condition_ftbquests_task_quest", task.taskId(), task.quest());
        };
        // Unavailable is checked before satisfied, so a condition reported in both shows as
        // unavailable.
        String state = evaluation != null && evaluation.unavailable().contains(condition)
                ? "condition_unavailable"
                : evaluation != null && evaluation.satisfied().contains(condition)
                ? "condition_satisfied" : "condition_missing";
        details.addChild(ResearchUiParts.label(ResearchUiParts.text("condition_entry",
                name, ResearchUiParts.text(state))));
    }

    /**
     * Looks up the catalog before project nodes, the opposite order to populateNode, and falls
     * back to the raw id when neither has it.
     */
    private Component nodeName(ResourceLocation id) {
        ResearchNode node = lookup(menu.nodes(), id);
        if (node == null) node = lookup(projectNodes, id);
        return node == null ? Component.literal(id.toString()) : Component.translatable(node.name());
    }

    /**
     * The station counts as operable only while online, not faulted and with no refund pending.
     */
    private boolean stationOperable() {
        CompoundTag snapshot = menu.snapshot();
        return snapshot.getBoolean("online") && !snapshot.getBoolean("faulted") && !snapshot.getBoolean("refund_pending");
    }

    /**
     * Counts running projects from the last parsed snapshot; the start and resume buttons compare
     * it with 2.
     */
    private int runningCount() {
        int count = 0;
        for (CompoundTag tag : projectData.values()) if (tag.getBoolean("running")) count++;
        return count;
    }

    /**
     * Rebuilds the whole project list on every refresh, ordered by each project's order value,
     * with a status line, conditions, exclusion notes and a progress bar per project.
     */
    private void refreshProjects() {
        projects.clearAllScrollViewChildren();
        projectTitle.setText(ResearchUiParts.text("projects", runningCount()));
        if (projectData.isEmpty()) projects.addScrollViewChild(ResearchUiParts.label(ResearchUiParts.text("projects_empty")));
        ObjectList<ResourceLocation> ordered = new ObjectArrayList<>(projectData.keySet());
        ordered.sort(Comparator.comparingLong(id -> projectData.get(id).getLong("order")));
        for (ResourceLocation id : ordered) {
            ResearchNode node = projectNodes.get(id); CompoundTag tag = projectData.get(id);
            UIElement entry = new UIElement();
            entry.layout(layout -> layout.widthPercent(100).heightAuto()
                    .paddingAll(7).gapAll(4).flexDirection(FlexDirection.COLUMN)
                    .alignItems(AlignItems.CENTER).flexShrink(0));
            entry.style(style -> style.backgroundTexture(ResearchUiParts.roundedFrame(0xFFCBCCD4, 0xFFF2F2F2)));
            // If the project's node is not on the current graph, the scope and filter are reset
            // and the graph rebuilt immediately, so select can find the card in the same click.
            Button name = ResearchUiParts.button(Component.translatable(node.name()), () -> {
                if (scope != node.scope() || filter != Filter.ALL || !graphNodes.containsKey(id)) {
                    setScope(node.scope()); filter = Filter.ALL; rebuild = true; refreshGraph();
                }
                select(id);
            });
            entry.addChild(name);
            Label status = ResearchUiParts.label(projectStatus(node, tag));
            status.textStyle(style -> style
                    .textAlignHorizontal(Horizontal.CENTER)
                    .textAlignVertical(Vertical.CENTER));
            entry.addChild(status);
            addConditions(entry, node);
            ResourceLocation winner = exclusionWinner(node);
            if (winner != null) {
                entry.addChild(ResearchUiParts.label(ResearchUiParts.text("mutually_excluded_by",
                        nodeName(winner))));
            }
            ResourceLocation conflict = mutualConflict(node);
            if (conflict != null) {
                entry.addChild(ResearchUiParts.label(ResearchUiParts.text("mutual_project_running",
                        nodeName(conflict))));
            }
            int progress = tag.getInt("progress");
            UIElement bar = new UIElement();
            bar.layout(layout -> layout.widthPercent(100).height(6).flexShrink(0));
            bar.style(style -> style.backgroundTexture(ResearchUiParts.rounded(0xFF53617D)));
            UIElement fill = new UIElement();
            // The fill width is progress as a share of research ticks; for example, 300 of 1200
            // ticks fills 25 percent of the bar.
            fill.layout(layout -> layout.widthPercent(100f * progress / node.researchTicks()).height(6));
            fill.style(style -> style.backgroundTexture(ResearchUiParts.rounded(
                    projectProgressColor(tag))));
            bar.addChild(fill);
            entry.addChild(bar);
            projects.addScrollViewChild(entry);
        }
    }

    /**
     * Faulted projects take the first color regardless of other flags; only running and powered
     * together get the second; anything else gets the third.
     */
    private static int projectProgressColor(CompoundTag project) {
        if (project.getBoolean("faulted")) return 0xFFE06B75;
        return project.getBoolean("running") && project.getBoolean("powered") ? 0xFF46DBC2 : 0xFF9CD9FF;
    }

    /**
     * Status precedence is faulted, then condition-blocked, then paused, then running or no power;
     * the text also carries progress and the total tick count.
     */
    private static Component projectStatus(ResearchNode node, CompoundTag project) {
        String state = project.getBoolean("faulted") ? "faulted"
                : project.getBoolean("condition_blocked") ? "conditions_blocked"
                : !project.getBoolean("running") ? "paused" : project.getBoolean("powered") ? "running" : "no_power";
        return ResearchUiParts.text("project_status", ResearchUiParts.text(state),
                project.getInt("progress"), node.researchTicks());
    }

    /**
     * Locale.ROOT keeps a dot as the decimal separator whatever the player's locale.
     */
    private static String format(double value) { return String.format(Locale.ROOT, "%.1f", value); }
    /**
     * Returns null for a missing key without relying on the map's default return value.
     */
    private static <V> @Nullable V lookup(Object2ObjectMap<ResourceLocation, V> values, ResourceLocation id) {
        return values.containsKey(id) ? values.get(id) : null;
    }

    /**
     * key is the translation suffix shown on the page toggle, naming the page currently displayed.
     */
    private enum Page { GRAPH("research_tab"), PROJECTS("projects_tab"); private final String key; Page(String key) { this.key = key; } }
    /**
     * Declaration order is the cycle order of the filter button, and the lowercased name forms its
     * label key.
     */
    private enum Filter { ALL, AVAILABLE, UNLOCKED }
}
