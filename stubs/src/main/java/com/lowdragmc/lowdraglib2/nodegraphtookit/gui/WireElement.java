// Stand-in for LDLib2 node-graph toolkit's WireElement: the element of a wire, with its endpoints and drawn points.
package com.lowdragmc.lowdraglib2.nodegraphtookit.gui;

import com.lowdragmc.lowdraglib2.nodegraphtookit.model.wire.WireModel;

import java.util.ArrayList;
import java.util.List;

import org.joml.Vector2f;

public class WireElement extends GraphElement<WireModel> {
    protected final Vector2f from = new Vector2f();
    protected final Vector2f to = new Vector2f();
    protected final Vector2f builtParentOffset = new Vector2f();
    protected boolean geometryDirty = true;
    protected List<Vector2f> drawPoints = List.of();
    protected List<Vector2f> rawPoints = List.of();

    public WireElement(WireModel model) {
        super(model);
    }

    /**
     * The polyline with each inner corner replaced by an arc of the given radius (at most half of either leg) drawn
     * with segments points.
     */
    protected static List<Vector2f> roundCorners(List<Vector2f> points, float radius, int segments) {
        if (points.size() < 3) return new ArrayList<>(points);
        List<Vector2f> rounded = new ArrayList<>();
        rounded.add(new Vector2f(points.getFirst()));
        for (int index = 1; index < points.size() - 1; index++) {
            Vector2f previous = points.get(index - 1);
            Vector2f corner = points.get(index);
            Vector2f next = points.get(index + 1);
            float r = Math.min(radius, Math.min(previous.distance(corner), corner.distance(next)) / 2);
            if (r <= 0) {
                rounded.add(new Vector2f(corner));
                continue;
            }
            Vector2f start = new Vector2f(previous).sub(corner).normalize().mul(r).add(corner);
            Vector2f end = new Vector2f(next).sub(corner).normalize().mul(r).add(corner);
            // A quadratic curve from start to end with the corner as its control point.
            for (int step = 0; step <= segments; step++) {
                float t = step / (float) segments;
                float u = 1 - t;
                rounded.add(new Vector2f(start).mul(u * u).add(new Vector2f(corner).mul(2 * u * t)).add(new Vector2f(end).mul(t * t)));
            }
        }
        rounded.add(new Vector2f(points.getLast()));
        return rounded;
    }

    /** Recomputes the wire's endpoints from its ports' elements. */
    protected void updatePortPosition() {
    }
}
