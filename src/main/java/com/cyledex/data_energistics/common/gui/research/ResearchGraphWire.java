/*
 * Draws each research connection as an elbow route with rounded corners. The route runs from the
 * right edge of the source node's title row to the left edge of the target's title row, and is
 * drawn as a strip of quads. Geometry is rebuilt only when the endpoints, the parent's position or
 * the dirty flag change. Drawing asks the enclosing ResearchGraphView for the colour and the
 * highlight state, and falls back to the target node's own colour in any other view.
 */
package com.cyledex.data_energistics.common.gui.research;

import com.lowdragmc.lowdraglib2.gui.ui.Style;
import com.lowdragmc.lowdraglib2.gui.ui.rendering.GUIContext;
import com.lowdragmc.lowdraglib2.nodegraphtookit.gui.GraphView;
import com.lowdragmc.lowdraglib2.nodegraphtookit.gui.WireElement;
import com.lowdragmc.lowdraglib2.nodegraphtookit.gui.node.NodeElement;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.node.PortModel;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.wire.WireModel;
import com.mojang.blaze3d.systems.RenderSystem;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;
import it.unimi.dsi.fastutil.objects.ObjectLists;

import net.minecraft.client.renderer.RenderType;

import org.joml.Vector2f;
import org.jspecify.annotations.Nullable;

final class ResearchGraphWire extends WireModel {
    @Override
    public WireElement createElementUI() {
        return new ResearchWireElement(this);
    }

    /// Draws wires as rounded elbow routes between the title rows of the connected nodes.
    private static final class ResearchWireElement extends WireElement {
        /**
         * Holds one unit normal per draw point, kept index-aligned with drawPoints; it stays empty
         * until the first rebuild.
         */
        private ObjectList<Vector2f> strokeNormals = ObjectLists.emptyList();

        ResearchWireElement(WireModel model) {
            super(model);
        }

        protected void updatePortPosition() {
            var parent = getParent();
            var view = graphView;
            if (view == null || parent == null) return;
            var fromWorld = endpointWorldPosition(view, getModel().getFromPort(), true);
            var toWorld = endpointWorldPosition(view, getModel().getToPort(), false);
            if (fromWorld == null || toWorld == null) return;
            var nextFrom = parent.worldToLocalLayoutOffset(fromWorld);
            var nextTo = parent.worldToLocalLayoutOffset(toWorld);
            var parentOffset = new Vector2f(parent.getPositionX(), parent.getPositionY());
            // Skips the rebuild when nothing that affects the geometry has changed since the last
            // build.
            if (!geometryDirty && from.equals(nextFrom) && to.equals(nextTo)
                    && builtParentOffset.equals(parentOffset)) return;
            from.set(nextFrom);
            to.set(nextTo);
            builtParentOffset.set(parentOffset);

            var route = new ObjectArrayList<Vector2f>(4);
            route.add(new Vector2f(from).add(parentOffset));
            // Endpoints at the same height give a straight two-point route. Otherwise the route
            // bends at the middle x; for example (0,0) to (100,40) gives (0,0), (50,0), (50,40),
            // (100,40).
            if (from.y != to.y) {
                var centerX = (from.x + to.x) / 2;
                route.add(new Vector2f(centerX, from.y).add(parentOffset));
                route.add(new Vector2f(centerX, to.y).add(parentOffset));
            }
            route.add(new Vector2f(to).add(parentOffset));

            var rounded = new ObjectArrayList<Vector2f>();
            for (var point : roundCorners(route, 6, 8)) {
                // Repeated consecutive points are dropped, because a zero-length step would make
                // normalize() produce NaN normals.
                if (!rounded.isEmpty() && rounded.getLast().equals(point)) continue;
                rounded.add(point);
            }
            drawPoints = rounded;
            rawPoints = drawPoints;
            strokeNormals = new ObjectArrayList<>(rounded.size());
            // Each normal comes from the previous and next points, so at a corner it follows the
            // direction across the bend and neighbouring quads share edges. The first and last
            // points use their one neighbour.
            for (int index = 0; index < rounded.size(); index++) {
                var previous = rounded.get(Math.max(0, index - 1));
                var next = rounded.get(Math.min(rounded.size() - 1, index + 1));
                var direction = new Vector2f(next).sub(previous).normalize();
                strokeNormals.add(direction.perpendicular().negate());
            }

            // The layout box covers both endpoints with 2 units of padding on each side; for
            // example from.x 10 and to.x 50 give left 8 and width 44.
            var left = Math.min(from.x, to.x) - 2;
            var top = Math.min(from.y, to.y) - 2;
            var width = Math.abs(to.x - from.x) + 4;
            var height = Math.abs(to.y - from.y) + 4;
            Style.importantPipeline(getLayout(), layout -> layout.left(left).top(top).width(width).height(height));
            geometryDirty = false;
        }

        private @Nullable Vector2f endpointWorldPosition(GraphView view, @Nullable PortModel port,
                                                         boolean output) {
            // Returns null when the port is missing, the node has no element in this view, or the
            // node has no title; any null leaves the previous geometry in place.
            if (port == null || !(view.getModelElement(port.getNodeModel()) instanceof NodeElement node)) return null;
            var title = node.getNodeTittle();
            if (title == null) return null;
            // The output end is at the node's right edge and the input end at its left edge, both
            // at the vertical middle of the title.
            return node.getWorldMouse(node.getPositionX() + (output ? node.getSizeWidth() : 0),
                    title.getPositionY() + title.getSizeHeight() / 2f);
        }

        public void drawBackgroundAdditional(GUIContext context) {
            // Recomputes before every draw so that node moves are picked up even without an
            // explicit update.
            updatePortPosition();
            if (drawPoints.isEmpty()) return;
            var related = graphView instanceof ResearchGraphView researchView && researchView.related(getModel());
            // The radius is applied on both sides of the line, so highlighted wires are 6 units
            // wide and others are 3.
            drawStroke(context, connectionColor(), related ? 3 : 1.5f);
        }

        private int connectionColor() {
            var fromPort = getModel().getFromPort();
            var toPort = getModel().getToPort();
            if (fromPort == null || toPort == null
                    || !(fromPort.getNodeModel() instanceof ResearchGraphNode from)
                    || !(toPort.getNodeModel() instanceof ResearchGraphNode to)) return 0xfff2f2f2;
            return graphView instanceof ResearchGraphView researchView
                    ? researchView.connectionColor(from, to)
                    : to.connectionColor();
        }

        /**
         * Each segment becomes one quad whose four vertices are pushed out along the normals by
         * radius on both sides; depth testing is disabled before the quads are emitted.
         */
        private void drawStroke(GUIContext context, int color, float radius) {
            var pose = context.pose.last().pose();
            var vertexConsumer = context.graphics.bufferSource().getBuffer(RenderType.guiOverlay());
            RenderSystem.disableDepthTest();
            for (int index = 1; index < drawPoints.size(); index++) {
                var start = drawPoints.get(index - 1);
                var end = drawPoints.get(index);
                var startNormal = strokeNormals.get(index - 1);
                var endNormal = strokeNormals.get(index);
                float startX = startNormal.x * radius;
                float startY = startNormal.y * radius;
                float endX = endNormal.x * radius;
                float endY = endNormal.y * radius;
                vertexConsumer.addVertex(pose, start.x - startX, start.y - startY, 0).setColor(color);
                vertexConsumer.addVertex(pose, start.x + startX, start.y + startY, 0).setColor(color);
                vertexConsumer.addVertex(pose, end.x + endX, end.y + endY, 0).setColor(color);
                vertexConsumer.addVertex(pose, end.x - endX, end.y - endY, 0).setColor(color);
            }
        }

    }
}
