// Stand-in for AE2's Position: a place in a screen style, given by the distances from the left or right and from the
// top or bottom edge of the screen's image.
package appeng.client.gui.style;

import appeng.client.Point;

import net.minecraft.client.renderer.Rect2i;

import org.jspecify.annotations.Nullable;

public class Position {
    private @Nullable Integer left;
    private @Nullable Integer top;
    private @Nullable Integer right;
    private @Nullable Integer bottom;

    public @Nullable Integer getLeft() {
        return left;
    }

    public void setLeft(@Nullable Integer left) {
        this.left = left;
    }

    public @Nullable Integer getTop() {
        return top;
    }

    public void setTop(@Nullable Integer top) {
        this.top = top;
    }

    public @Nullable Integer getRight() {
        return right;
    }

    public void setRight(@Nullable Integer right) {
        this.right = right;
    }

    public @Nullable Integer getBottom() {
        return bottom;
    }

    public void setBottom(@Nullable Integer bottom) {
        this.bottom = bottom;
    }

    /** The point in screen coordinates within these bounds (an edge distance left unset counts from the top left). */
    public Point resolve(Rect2i bounds) {
        int x = left != null ? left : right != null ? bounds.getWidth() - right : 0;
        int y = top != null ? top : bottom != null ? bounds.getHeight() - bottom : 0;
        return new Point(x, y).move(bounds.getX(), bounds.getY());
    }
}
