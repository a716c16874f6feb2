/*
 * Shows the research graph read-only, with its own panning and zooming, and remembers the viewport
 * for each research scope in the shared selection object. It also keeps the sets of ids that nodes
 * and wires use for highlighting: focused, related, excluded and on the winning route. loadGraph
 * records the scope and its saved viewport before the base load. fitGraphChildren or resetViewport
 * then settles the viewport and sets viewportReady. Only after that does rememberViewport write
 * back, on every tick and on removal. focus and excluded rebuild the highlight sets, and the query
 * methods only read them.
 */
package com.cyledex.data_energistics.common.gui.research;

import com.cyledex.data_energistics.api.research.ResearchScope;
import com.lowdragmc.lowdraglib2.gui.texture.IGuiTexture;
import com.lowdragmc.lowdraglib2.gui.ui.event.UIEvent;
import com.lowdragmc.lowdraglib2.nodegraphtookit.api.graph.Graph;
import com.lowdragmc.lowdraglib2.nodegraphtookit.gui.GraphView;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.wire.WireModel;

import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;
import it.unimi.dsi.fastutil.objects.ObjectSet;

import net.minecraft.resources.ResourceLocation;

import org.jspecify.annotations.Nullable;

final class ResearchGraphView extends GraphView {
    private final ResearchPrerequisitePath prerequisitePath;
    private final ResearchGraphSelection selection;
    private @Nullable ResearchScope viewportScope;
    /**
     * Viewport saved for the current scope that is still waiting to be applied; null means the
     * next fit falls back to fitting the contents.
     */
    private ResearchGraphSelection.@Nullable Viewport pendingViewport;
    /**
     * Stays false from loadGraph until the first fit or reset, so rememberViewport cannot store a
     * viewport that has not settled yet.
     */
    private boolean viewportReady;
    private @Nullable ResourceLocation selectedId;
    private @Nullable ResourceLocation hoveredId;
    private final ObjectSet<ResourceLocation> relatedIds = new ObjectOpenHashSet<>();
    private final ObjectSet<ResourceLocation> excludedIds = new ObjectOpenHashSet<>();
    private final ObjectSet<ResourceLocation> winningIds = new ObjectOpenHashSet<>();
    /**
     * Together with pressedAt, this decides whether the next left click is swallowed; it is reset
     * on every left press.
     */
    private boolean panned;
    private long pressedAt;

    ResearchGraphView(ResearchPrerequisitePath prerequisitePath, ResearchGraphSelection selection) {
        this.prerequisitePath = prerequisitePath;
        this.selection = selection;
        setReadOnly(true);
        header.removeSelf();
        canvas.clearAllChildren();
        canvas.addChild(graphView);
        canvas.layout(layout -> layout.widthPercent(100).heightPercent(100));
        style(style -> style.backgroundTexture(IGuiTexture.EMPTY).overflowVisible(false).overflowClip(ResearchUiParts.rounded(0xffffffff)));
        graphView.style(style -> style.backgroundTexture(ResearchUiParts.rounded(0xffadb0c4)));
        graphView.graphViewStyle(style -> style.allowPan(true).allowZoom(true)
                .minScale(0.25f).maxScale(2).gridLineColor(0).gridAccentColor(0).lodEnabled(false));
        addEventListener("mouseDown", this::beginPan, true);
        addEventListener("mouseWheel", this::zoom, true);
        addEventListener("dragSourceUpdate", event -> {
            if (event.dragHandler.draggingObject instanceof com.lowdragmc.lowdraglib2.gui.ui.elements.GraphView.DragOffset) {
                var dx = event.x - event.dragStartX;
                var dy = event.y - event.dragStartY;
                // The squared distance from the drag start is compared with 9, so the drag must
                // move more than 3 units; for example dx=2, dy=3 gives 13 and marks a pan. The |=
                // keeps the flag set for the rest of the press.
                panned |= dx * dx + dy * dy > 9;
            }
        }, true);
        addEventListener("mouseClick", event -> {
            // A left click is swallowed if the press became a pan or was held for 250 or more
            // timestamp units, for example pressed at 1000 and clicked at 1300. Either way,
            // dragging or a long press does not also act as a click.
            if (event.button == 0 && (panned || event.timeStamp - pressedAt >= 250)) {
                event.stopImmediatePropagation();
            }
        }, true);
        addEventListener("removed", event -> rememberViewport());
    }

    @Override
    public ResearchGraphView loadGraph(@Nullable Graph graph) {
        // Saves the viewport of the outgoing scope before viewportScope is replaced.
        rememberViewport();
        viewportScope = selection.scope();
        pendingViewport = selection.viewport(viewportScope);
        viewportReady = false;
        super.loadGraph(graph);
        // If the base load did not already use up the pending viewport through fitGraphChildren,
        // it is applied here as well; fitGraphChildren applies it again and then clears it.
        var restore = pendingViewport;
        if (restore != null) {
            restoreViewport(restore);
        }
        return this;
    }

    @Override
    public void fitGraphChildren() {
        var restore = pendingViewport;
        pendingViewport = null;
        if (restore == null) {
            super.fitGraphChildren();
        } else {
            restoreViewport(restore);
        }
        viewportReady = true;
        rememberViewport();
    }

    /**
     * Throws away any saved viewport, fits the graph, and then stores the fitted state as the
     * viewport for this scope.
     */
    void resetViewport() {
        pendingViewport = null;
        super.fitGraphChildren();
        viewportReady = true;
        rememberViewport();
    }

    private void restoreViewport(ResearchGraphSelection.Viewport viewport) {
        graphView.setScale(viewport.scale());
        graphView.setOffsetX(viewport.offsetX());
        graphView.setOffsetY(viewport.offsetY());
    }

    /**
     * Stores under the scope captured at load time, so a later change of selection.scope() cannot
     * file this viewport under the wrong scope.
     */
    void rememberViewport() {
        if (viewportReady && viewportScope != null) {
            selection.viewport(viewportScope, new ResearchGraphSelection.Viewport(
                    graphView.getOffsetX(), graphView.getOffsetY(), graphView.getScale()));
        }
    }

    @Override
    public void screenTick() {
        super.screenTick();
        // Saving on each tick keeps the stored viewport current after pans and zooms without
        // needing a hook on every change.
        rememberViewport();
    }

    /**
     * Click tracking is reset on every left press, even outside the content. A drag is only
     * started over the content and when panning is allowed, and the event is then stopped.
     */
    private void beginPan(UIEvent event) {
        if (event.button != 0) return;
        panned = false;
        pressedAt = event.timeStamp;
        if (!graphView.getGraphViewStyle().allowPan()
                || !graphView.isMouseOverContent(event.x, event.y)) return;
        graphView.startDrag(new com.lowdragmc.lowdraglib2.gui.ui.elements.GraphView.DragOffset(
                graphView.getOffsetX(), graphView.getOffsetY()), null);
        event.stopImmediatePropagation();
    }

    protected void onGraphViewMouseDown(UIEvent event) {
        // Stops later listeners from handling a mouse-down on the graph canvas.
        event.stopLaterPropagation();
    }

    private void zoom(UIEvent event) {
        var style = graphView.getGraphViewStyle();
        if (!style.allowZoom() || !graphView.isMouseOverContent(event.x, event.y)) return;
        var oldScale = graphView.getScale();
        // The scale changes by 0.1 per wheel unit and is clamped to the style's limits (0.25 to 2
        // as set above); for example 1.0 with deltaY 1 becomes 1.1.
        var newScale = Math.clamp(oldScale + event.deltaY * 0.1f, style.minScale(), style.maxScale());
        var mouse = graphView.getLocalMouse(event.x, event.y);
        // Moves the offset so the graph point under the cursor stays in place. Going from scale 1
        // to 2 gives delta 1 - 0.5 = 0.5, so the offset moves by half the cursor's distance from
        // the view's position.
        var delta = 1 / oldScale - 1 / newScale;
        graphView.setOffsetX(graphView.getOffsetX() + (mouse.x - graphView.getPositionX()) * delta);
        graphView.setOffsetY(graphView.getOffsetY() + (mouse.y - graphView.getPositionY()) * delta);
        graphView.setScale(newScale);
        event.stopImmediatePropagation();
    }

    /**
     * Rebuilds relatedIds from the selected and hovered ids, plus both ends of every wire that
     * touches either of them. Wires without both ports, or between nodes that are not
     * ResearchGraphNodes, are skipped. With no graph loaded, only the two focus ids stay in the
     * set.
     */
    void focus(@Nullable ResourceLocation selectedId, @Nullable ResourceLocation hoveredId) {
        this.selectedId = selectedId;
        this.hoveredId = hoveredId;
        relatedIds.clear();
        if (selectedId != null) relatedIds.add(selectedId);
        if (hoveredId != null) relatedIds.add(hoveredId);
        var graph = getGraph();
        if (graph == null) return;
        for (var model : graph.graphModel.getWireModels()) {
            if (model == null) continue;
            var fromPort = model.getFromPort();
            var toPort = model.getToPort();
            if (fromPort == null || toPort == null) continue;
            if (!(fromPort.getNodeModel() instanceof ResearchGraphNode from)
                    || !(toPort.getNodeModel() instanceof ResearchGraphNode to)) continue;
            if (focused(from.researchId()) || focused(to.researchId())) {
                relatedIds.add(from.researchId());
                relatedIds.add(to.researchId());
            }
        }
    }

    boolean related(ResourceLocation researchId) {
        return relatedIds.contains(researchId) || prerequisitePath.contains(researchId);
    }

    /**
     * Copies the contents into the view's own sets, so later changes to the caller's sets do not
     * affect the highlighting.
     */
    void excluded(ObjectSet<ResourceLocation> excludedIds, ObjectSet<ResourceLocation> winningIds) {
        this.excludedIds.clear();
        this.excludedIds.addAll(excludedIds);
        this.winningIds.clear();
        this.winningIds.addAll(winningIds);
    }

    boolean excluded(ResourceLocation researchId) {
        return excludedIds.contains(researchId);
    }

    boolean winningRoute(ResourceLocation researchId) {
        return winningIds.contains(researchId);
    }

    boolean missingPrerequisite(ResourceLocation researchId) {
        return prerequisitePath.missingPrerequisite(researchId);
    }

    /**
     * The first match wins: an excluded target, then a missing prerequisite edge, then a target on
     * the prerequisite path (coloured by whether it is RUNNING), and otherwise the target node's
     * own colour.
     */
    int connectionColor(ResearchGraphNode from, ResearchGraphNode to) {
        if (excluded(to.researchId())) return 0xffe06b75;
        if (prerequisitePath.missingEdge(from.researchId(), to.researchId())) return 0xffffd166;
        if (prerequisitePath.contains(to.researchId())) return to.progress() == ResearchGraphNode.Progress.RUNNING
                ? 0xff9cd9ff
                : 0xff46dbc2;
        return to.connectionColor();
    }

    /**
     * A wire is highlighted when its source is focused, or its target is focused or on the
     * prerequisite path; a wire without both ports is never highlighted.
     */
    boolean related(WireModel model) {
        var fromPort = model.getFromPort();
        var toPort = model.getToPort();
        return fromPort != null && toPort != null && ((fromPort.getNodeModel() instanceof ResearchGraphNode from
                && focused(from.researchId()))
                || (toPort.getNodeModel() instanceof ResearchGraphNode to
                && (focused(to.researchId()) || prerequisitePath.contains(to.researchId()))));
    }

    private boolean focused(ResourceLocation researchId) {
        return researchId.equals(selectedId) || researchId.equals(hoveredId);
    }
}
