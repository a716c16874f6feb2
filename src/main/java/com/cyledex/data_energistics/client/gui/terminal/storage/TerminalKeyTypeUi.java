/*
 * Builds a scrollable popup that lists each AE key type as a toggle row bound to a
 * KeyTypeSelection. Rows are created once, in the order AEKeyTypes.getAll yields them, stacked 20
 * px apart inside content, which slides within a clipped viewport by taking a negative top offset.
 * The mouse wheel and the scrollbar both move one normalized 0 to 1 value, multiplied by
 * maximumScroll to get the pixel offset. resize must run with the available space before the popup
 * has a size; until then width, height and maximumScroll are zero and the wheel does nothing.
 */
package com.cyledex.data_energistics.client.gui.terminal.storage;

import appeng.api.stacks.AEKeyType;
import appeng.api.stacks.AEKeyTypes;
import appeng.api.util.KeyTypeSelection;

import com.cyledex.data_energistics.client.gui.terminal.TerminalActionButton;
import com.cyledex.data_energistics.client.gui.terminal.TerminalUiLayout;
import com.cyledex.data_energistics.client.gui.terminal.text.TerminalTooltipLines;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Button;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Scroller;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;

import org.jspecify.annotations.NullMarked;

@NullMarked
public final class TerminalKeyTypeUi {
    /**
     * Upper bound on rows shown at once before the list scrolls.
     */
    private static final int MAX_VISIBLE_ROWS = 6;
    /**
     * Thumb height in pixels, turned into a percentage of the viewport height in resize.
     */
    private static final int THUMB_HEIGHT = 15;

    private final UIElement root;
    private final KeyTypeSelection selection;
    private final UIElement viewport = new UIElement();
    private final UIElement content = new UIElement();
    private final Scroller.Vertical scrollbar = TerminalUiLayout.verticalScrollbar(new Scroller.Vertical());
    /**
     * Linked map keeps insertion order, so refresh walks rows in the same order they appear on
     * screen.
     */
    private final Object2ObjectLinkedOpenHashMap<AEKeyType, TerminalActionButton> rows = new Object2ObjectLinkedOpenHashMap<>();
    private int width;
    private int height;
    /**
     * Pixels the content can move up; zero means every row fits and scrolling is off.
     */
    private int maximumScroll;

    public TerminalKeyTypeUi(UIElement root, KeyTypeSelection selection) {
        this.root = root;
        this.selection = selection;

        viewport.setOverflowVisible(false);
        viewport.addChild(content);
        viewport.addEventListener("mouseWheel", event -> {
            if (maximumScroll > 0) {
                // A step of 20 / maximumScroll moves exactly one row; with maximumScroll 40 each
                // notch changes the value by 0.5. Positive deltaY scrolls toward the top.
                float step = 20f / maximumScroll;
                scrollbar.setNormalizedValue(scrollbar.getNormalizedValue() + (event.deltaY > 0 ? -step : step));
            }
            // Consumed even when nothing scrolls, so the wheel never reaches elements behind the
            // popup.
            event.stopPropagation();
        });

        scrollbar.addClass("terminal-key-type-scroll");
        scrollbar.setRange(0, 1);
        // Inserted at index 0 so the rail is drawn behind the thumb.
        scrollbar.scrollContainer.addChildAt(TerminalUiLayout.scrollbarRail("key_type_rail"), 0);
        scrollbar.setOnValueChanged(value ->
                content.layout(layout -> layout.top(-Math.round(value * maximumScroll))));

        for (var keyType : AEKeyTypes.getAll()) {
            var row = TerminalUiLayout.toggle(
                    "key_type_" + rows.size(), keyType.getDescription(), 0, rows.size() * 20, 174);
            row.layout(layout -> layout.widthPercent(100));
            row.style(style -> style.tooltips(TerminalTooltipLines.split(keyType.getDescription())));
            row.setOnClick(event -> {
                if (event.button != 0) {
                    return;
                }
                selection.setEnabled(keyType, !selection.isEnabled(keyType));
                // Refreshes every row, since changing the enabled count can lock or unlock other
                // rows.
                refresh();
            });
            rows.put(keyType, row);
            content.addChild(row);
        }

        root.addChildren(viewport, scrollbar);
        refresh();
    }

    private void refresh() {
        int enabled = selection.enabledSet().size();
        for (var entry : rows.object2ObjectEntrySet()) {
            boolean selected = selection.isEnabled(entry.getKey());
            var row = entry.getValue();
            if (selected) {
                row.addClass("selected");
            } else {
                row.removeClass("selected");
            }
            // The last enabled key type cannot be switched off.
            row.setActive(!selected || enabled > 1);
        }
    }

    public void resize(int availableWidth, int availableHeight) {
        // Width is capped at 190. The height budget removes 20 for the title, another 20 and 8 for
        // bottom padding. Rows have a 20 px pitch, but the last has no 6 px gap, hence the + 6.
        // Example: availableHeight 200 gives 152, then 158 / 20 = 7, clamped to 6 rows, listHeight
        // 114, nextHeight 142.
        int nextWidth = Math.clamp(availableWidth, 1, 190);
        int availableListHeight = availableHeight - 20 - 20 - 8;
        int visibleRows = Math.min(rows.size(), Math.clamp(
                (availableListHeight + 6) / 20, 1, MAX_VISIBLE_ROWS));
        int listHeight = visibleRows * 20 - 6;
        int nextHeight = Math.clamp(
                20 + listHeight + 8,
                1, Math.max(1, availableHeight));
        // Skips relayout when the size is unchanged, so maximumScroll and scroll position stay as
        // they were.
        if (width == nextWidth && height == nextHeight) return;

        width = nextWidth;
        height = nextHeight;
        root.layout(layout -> layout.width(width).height(height));
        TerminalUiLayout.at(TerminalUiLayout.require(root, "popup_title", Label.class),
                7, 5, Math.max(0, width - 31), 10);
        TerminalUiLayout.at(TerminalUiLayout.require(root, "close", Button.class),
                Math.max(0, width - 17), 3, 14, 14);

        // Example: height 142 gives a 114 px viewport; with 8 rows contentHeight is 154 and
        // maximumScroll is 40.
        int availableViewportHeight = Math.max(0, height - 20 - 8);
        int contentHeight = Math.max(0, rows.size() * 20 - 6);
        maximumScroll = Math.max(0, contentHeight - availableViewportHeight);
        boolean scrollable = maximumScroll > 0;
        // When scrolling, 8 more pixels are taken from the viewport to fit the 6 px scrollbar.
        int viewportWidth = Math.max(0, width - (scrollable ? 18 : 10));
        TerminalUiLayout.at(viewport, 5, 20,
                viewportWidth, availableViewportHeight);
        TerminalUiLayout.at(content, 0, 0, viewportWidth, contentHeight);
        TerminalUiLayout.at(scrollbar, Math.max(0, width - 11), 20,
                6, availableViewportHeight);
        scrollbar.setDisplay(scrollable);
        // Thumb size is a percentage: 100 * 15 / 114 is about 13.2, capped at 100 for very short
        // viewports.
        scrollbar.setScrollBarSize(Math.min(100f,
                100f * THUMB_HEIGHT / Math.max(1, availableViewportHeight)));
        scrollbar.scrollerStyle(style -> style.scrollDelta(
                scrollable ? 20f / maximumScroll : 1));
        // Keeps the current position when still scrollable, otherwise resets to the top; content
        // top is recomputed because maximumScroll may have changed.
        float value = scrollable ? scrollbar.getNormalizedValue() : 0;
        scrollbar.setNormalizedValue(value, false);
        content.layout(layout -> layout.top(-Math.round(value * maximumScroll)));
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }
}
