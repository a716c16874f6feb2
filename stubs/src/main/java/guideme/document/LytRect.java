// Stand-in for GuideME's LytRect: a laid-out rectangle in guide pixels.
package guideme.document;

public record LytRect(int x, int y, int width, int height) {
    public static LytRect empty() {
        return new LytRect(0, 0, 0, 0);
    }

    public int right() {
        return x + width;
    }

    public int bottom() {
        return y + height;
    }

    public boolean intersects(LytRect other) {
        return x < other.right() && other.x < right() && y < other.bottom() && other.y < bottom();
    }
}
