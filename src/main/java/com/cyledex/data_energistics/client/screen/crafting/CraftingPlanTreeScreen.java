/*
 * Client screen that draws a crafting plan graph using LowDragLib elements in one ModularUI. The
 * first init sends REQUEST_GRAPH. receiveCraftingPlanGraph rebuilds one element per node from
 * CraftingPlanTreeLayout placements, and the canvas draws edges each frame. select and
 * cycleRelatedPage change the selected id and the shown cycle, then mark restyles the nodes and
 * rewrites the status text. Mouse input goes straight to the UI widget.
 */
package com.cyledex.data_energistics.client.screen.crafting;

import com.cyledex.data_energistics.api.gui.style.DEStylesheets;
import com.cyledex.data_energistics.common.crafting.tree.layout.CraftingPlanTreeLayout;
import com.cyledex.data_energistics.common.crafting.tree.model.CraftingPlanGraph;
import com.cyledex.data_energistics.common.network.packets.crafting.tree.action.CraftingPlanTreeActionPayload;
import com.cyledex.data_energistics.common.network.packets.crafting.tree.protocol.CraftingPlanGraphPayload;
import com.cyledex.data_energistics.common.network.packets.crafting.tree.protocol.CraftingPlanGraphReceiver;
import com.cyledex.data_energistics.integration.ae.ae2.gui.resource.AeKeyAmountRow;
import com.lowdragmc.lowdraglib2.gui.holder.IModularUIHolder;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;
import com.lowdragmc.lowdraglib2.gui.ui.rendering.GUIContext;
import com.lowdragmc.lowdraglib2.gui.util.DrawerHelper;
import com.lowdragmc.lowdraglib2.gui.util.WindowDragHelper;
import com.lowdragmc.lowdraglib2.math.Size;

import it.unimi.dsi.fastutil.ints.Int2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector2f;
import org.jspecify.annotations.Nullable;

/**
 * The crafting plan tree of the craft confirm menu it is opened over. On opening it asks that menu
 * for the plan's graph and shows the graph it gets back as a tree growing right from the requested
 * key, placed by CraftingPlanTreeLayout, a line from each consumer to each input. Dragging the
 * background pans the tree; clicking a node selects it, clicking it again clears the selection.
 * The related pages are the plan's cycles through the selected node, or all of its cycles while
 * none is selected; paging shows one of them, marking its nodes and edges. Closing goes back to
 * the screen it was opened over.
 */
public final class CraftingPlanTreeScreen extends Screen implements CraftingPlanGraphReceiver, IModularUIHolder {
    /**
     * Column pitch is NODE_WIDTH + COLUMN_GAP = 140, so column 2 starts at x 8 + 280 = 288.
     */
    private static final float NODE_WIDTH = 112;
    private static final float COLUMN_GAP = 28;
    private static final float ROW_GAP = 6;
    private static final float MARGIN = 8;
    private static final int EDGE_COLOR = 0xFF7C8296;
    private static final int CYCLE_EDGE_COLOR = 0xFFE0A040;

    private final @Nullable Screen parent;
    private final int containerId;
    private final UIElement root = new UIElement();
    /**
     * Edges are drawn in the canvas's background pass from the current node element positions, so
     * panning the canvas moves lines and nodes together.
     */
    private final UIElement canvas = new UIElement() {
        @Override
        public void drawBackgroundAdditional(GUIContext context) {
            drawEdges(context.graphics);
        }
    };
    private final Label status = new Label();
    /** The node elements by node id, in the graph's node order. */
    private final Int2ObjectMap<UIElement> nodes = new Int2ObjectLinkedOpenHashMap<>();
    private final ModularUI ui;
    /**
     * Separates the first init, which mounts the UI and requests the graph, from later inits
     * caused by resizing.
     */
    private boolean requested;
    private @Nullable CraftingPlanGraph graph;
    /** The selected node's id, -1 for none. */
    private int selected = -1;
    /**
     * The cycle whose nodes and edges are marked; null when none is paged to.
     */
    private CraftingPlanGraph.@Nullable Cycle shown;

    public CraftingPlanTreeScreen(@Nullable Screen parent, int containerId) {
        super(Component.translatable("gui.data_energistics.crafting_plan_tree"));
        this.parent = parent;
        this.containerId = containerId;
        root.addClass("crafting-plan-tree");
        status.addClass("crafting-plan-tree-status");
        status.setAllowHitTest(false);
        status.setText(Component.translatable("gui.data_energistics.crafting_plan_tree.waiting"));
        root.addChildren(canvas, status);
        // The drag moves the canvas only for a left-button press on the root itself, so presses on
        // nodes select instead. The release callback does nothing.
        WindowDragHelper.setDragMove(root, canvas, event -> event.button == 0 && event.target == root, event -> {
        });
        // resize is the UI's viewport callback and returns the viewport unchanged.
        ui = ModularUI.of(UI.of(root, List.of(DEStylesheets.CRAFTING_PLAN_TREE.get()), this::resize), Minecraft.getInstance().player);
    }

    /** The first opening mounts the UI and asks the menu for the graph; later ones (a resize) lay the UI out again. */
    @Override
    protected void init() {
        if (requested) {
            ui.init(width, height);
        } else {
            requested = true;
            ui.setScreenAndInit(this);
            PacketDistributor.sendToServer(new CraftingPlanTreeActionPayload(containerId, CraftingPlanTreeActionPayload.Action.REQUEST_GRAPH));
        }
        setFocused(ui.getWidget());
    }

    private Size resize(Size viewport) {
        root.layout(layout -> layout.width(viewport.width).height(viewport.height));
        // The status line is pinned to the bottom. In a 240-high viewport its top is 240 - 8 - 10
        // = 222.
        status.layout(layout -> layout.left(MARGIN).top(viewport.height - MARGIN - 10).width(viewport.width - 2 * MARGIN).height(10));
        return viewport;
    }

    /**
     * Shows a new graph (a refresh of the same plan keeps the selected node and the cycle shown
     * while the graph still has them).
     */
    @Override
    public void receiveCraftingPlanGraph(CraftingPlanGraphPayload payload) {
        var received = payload.graph();
        graph = received;
        // Element tops are taken from placement centres minus the smallest centre, so the highest
        // node sits at MARGIN. An empty graph uses 0.
        var placements = CraftingPlanTreeLayout.layout(received, AeKeyAmountRow.HEIGHT, ROW_GAP);
        double top = placements.values().stream().mapToDouble(CraftingPlanTreeLayout.Placement::center).min().orElse(0);
        // Old node elements are dropped and rebuilt from scratch. The id map is cleared with them,
        // so stale ids cannot remain.
        canvas.clearAllChildren();
        nodes.clear();
        for (var node : received.nodes()) {
            // A placement is expected for every node the graph lists; the layout call above
            // produces them.
            var placement = placements.get(node.id());
            var element = new UIElement();
            element.addClasses("crafting-plan-node", "crafting-plan-node-" + node.kind().name().toLowerCase(Locale.ROOT));
            element.layout(layout -> layout.left(MARGIN + placement.column() * (NODE_WIDTH + COLUMN_GAP))
                    .top((float) (MARGIN + placement.center() - top)).width(NODE_WIDTH).height(AeKeyAmountRow.HEIGHT));
            var row = new AeKeyAmountRow();
            row.setEntry(node.what(), node.amount());
            element.addChild(row);
            element.addEventListener("mouseClick", event -> select(node.id()));
            canvas.addChild(element);
            nodes.put(node.id(), element);
        }
        // A selection survives only when the new graph still has a node with that id.
        if (!nodes.containsKey(selected)) {
            selected = -1;
        }
        // The shown cycle survives only if it still equals one of the related cycles after the
        // selection check.
        if (shown != null && !related().contains(shown)) {
            shown = null;
        }
        // The new elements carry no marks until mark runs.
        mark();
    }

    /**
     * Shows the next (step 1) or previous (step -1) related cycle, wrapping around; from none shown
     * the next is the first and the previous the last. False, and nothing changes, when there is no
     * related cycle.
     */
    public boolean cycleRelatedPage(int step) {
        var pages = related();
        if (pages.isEmpty()) {
            return false;
        }
        // With three pages, index 2 and step 1 wrap to floorMod(3, 3) = 0; index 0 and step -1
        // give 2. When none is shown, or the shown cycle is no longer listed, step 1 picks page 0
        // and step -1 the last page.
        int index = shown == null ? -1 : pages.indexOf(shown);
        index = index < 0 ? (step > 0 ? 0 : pages.size() - 1) : Math.floorMod(index + step, pages.size());
        shown = pages.get(index);
        mark();
        return true;
    }

    private void select(int node) {
        // Clicking the selected node again clears it. Every click drops the shown cycle, because
        // the related list changes with the selection.
        selected = selected == node ? -1 : node;
        shown = null;
        mark();
    }

    private List<CraftingPlanGraph.Cycle> related() {
        var current = graph;
        if (current == null) {
            return List.of();
        }
        // With no selection every cycle counts; otherwise only cycles whose node ids include it.
        return current.cycles().stream().filter(cycle -> selected < 0 || cycle.nodeIds().contains(selected)).toList();
    }

    private boolean inShown(int node) {
        return shown != null && shown.nodeIds().contains(node);
    }

    private void mark() {
        for (var entry : nodes.int2ObjectEntrySet()) {
            var element = entry.getValue();
            // Both marks are cleared first, so nodes that left the selection or cycle lose them.
            element.removeClass("crafting-plan-node-selected").removeClass("crafting-plan-node-cycle");
            if (entry.getIntKey() == selected) {
                element.addClass("crafting-plan-node-selected");
            }
            if (inShown(entry.getIntKey())) {
                element.addClass("crafting-plan-node-cycle");
            }
        }
        var pages = related();
        // The page number is 1-based, indexOf plus one. Without a shown cycle the status gives the
        // count of related cycles.
        status.setText(shown != null
                ? Component.translatable("gui.data_energistics.crafting_plan_tree.page", pages.indexOf(shown) + 1, pages.size())
                : Component.translatable("gui.data_energistics.crafting_plan_tree.cycles", pages.size()));
    }

    private void drawEdges(GuiGraphics graphics) {
        var current = graph;
        if (current == null) {
            return;
        }
        for (var edge : current.edges()) {
            // Both ends are looked up by id in the current node map, built from the same graph.
            var consumer = nodes.get(edge.consumer());
            var input = nodes.get(edge.input());
            // A line runs from the consumer's right edge to the input's left edge, both at
            // mid-height.
            var from = new Vector2f(consumer.getPositionX() + consumer.getSizeWidth(), consumer.getPositionY() + consumer.getSizeHeight() / 2);
            var to = new Vector2f(input.getPositionX(), input.getPositionY() + input.getSizeHeight() / 2);
            // The edge is highlighted when both its ends are nodes of the shown cycle.
            int color = inShown(edge.consumer()) && inShown(edge.input()) ? CYCLE_EDGE_COLOR : EDGE_COLOR;
            DrawerHelper.drawLines(graphics, List.of(from, to), color, color, 1);
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Only the UI widget is drawn; the base Screen rendering is never called.
        ui.getWidget().render(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        return ui.getWidget().mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        return ui.getWidget().mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return ui.getWidget().mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public ModularUI getModularUI() {
        return ui;
    }

    @Override
    public boolean isPauseScreen() {
        // The screen does not pause the game.
        return false;
    }

    @Override
    public void onClose() {
        // Returns to the screen this one was opened over; a null parent leaves no screen open.
        Minecraft.getInstance().setScreen(parent);
    }
}
