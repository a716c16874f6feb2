// Stand-in for AE2's WidgetStyle: a widget's place and size in a screen style (0 leaves the widget's own size).
package appeng.client.gui.style;

public class WidgetStyle extends Position {
    private int width;
    private int height;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
