/*
 * Builds the player terminal's widget tree in LowDragLib2 out of absolutely positioned elements.
 * create assembles the main window, page builds the page for one TerminalWorkspace, and popup
 * builds an empty popup shell with a title and close button. Every element gets an id and style
 * classes so the stylesheet can draw it and so resize can find it again through require and move
 * it to fit a TerminalViewportLayout. Shared helpers place elements in pixels or as percentages of
 * a parent, and build icon buttons, toggles, labels, text fields and scrollbars with decorative
 * rails. resize needs a tree made by create, because it throws when an expected id is missing.
 */
package com.cyledex.data_energistics.client.gui.terminal;

import com.cyledex.data_energistics.api.gui.style.DEStylesheets;
import com.cyledex.data_energistics.client.gui.terminal.crafting.TerminalCraftingRecipesUi;
import com.cyledex.data_energistics.client.gui.terminal.encoding.TerminalProcessingControlsUi;
import com.cyledex.data_energistics.client.gui.terminal.text.TerminalSearchField;
import com.cyledex.data_energistics.client.terminal.TerminalViewportLayout;
import com.cyledex.data_energistics.common.terminal.player.workstation.TerminalWorkspace;
import com.lowdragmc.lowdraglib2.gui.ui.Style;
import com.lowdragmc.lowdraglib2.gui.ui.UI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.data.TextWrap;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Button;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Scroller;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextField;
import com.lowdragmc.lowdraglib2.gui.ui.style.Stylesheet;

import dev.vfyjxf.taffy.style.TaffyPosition;

import it.unimi.dsi.fastutil.objects.ObjectImmutableList;

import net.minecraft.network.chat.Component;

import org.jspecify.annotations.NullMarked;

@NullMarked
public final class TerminalUiLayout {
    /**
     * Pixel width of the storage scrollbar column; the panel width and the scrollbar's x position
     * are both derived from it.
     */
    private static final int STORAGE_SCROLL_WIDTH = 10;
    /**
     * Base unit for icon-sized controls, used to derive page widths and the stonecutting recipe
     * list width.
     */
    private static final int ACTION_BUTTON_SIZE = 14;
    /**
     * Fixed width of the search title label; it counts toward the space the title needs before it
     * can be shown.
     */
    private static final int SEARCH_TITLE_WIDTH = 64;
    private static final int SEARCH_TITLE_GAP = 4;
    /**
     * Smallest x the search title may start at; canShowSearchTitle uses it to hide the title when
     * the window is too narrow.
     */
    private static final int SEARCH_TITLE_LEFT = 16;

    private TerminalUiLayout() {
    }

    /**
     * Builds the whole terminal at a default 176 by 168 window and wraps it in a UI with the
     * player terminal stylesheet. Placements use fixed pixels here, and resize later replaces them
     * for the real viewport size.
     */
    public static UI create() {
        int width = 176;
        // With width 176 this is 176 - 12 - 12 = 152, the panel area left of the right-hand tab
        // strip and scrollbar.
        int panelWidth = width - 12 - (STORAGE_SCROLL_WIDTH + 2);
        // Comes to 152 for width 176; the drag icon is centred on it at x 145.
        int encodingCenter = width - 12 - (STORAGE_SCROLL_WIDTH + 2);
        UIElement root = element("terminal_root", "terminal-root");
        root.layout(layout -> layout.positionType(TaffyPosition.ABSOLUTE).widthPercent(100).heightPercent(100).paddingAll(0));
        // The entry icon sits at the root's origin, outside the window, which starts at 8,8.
        root.addChild(icon("entry", "terminal-entry", "icon-entry", 0, 0, 14, 14));

        UIElement window = at(element("window", "terminal-window"), 8, 8, width, 168);
        UIElement panel = at(element("panel", "terminal-panel"), 12, 0, panelWidth, 168);
        window.addChild(panel);
        Label searchTitle = label("player_terminal_title");
        searchTitle.addClass("terminal-search-title");
        searchTitle.setText(Component.translatable("gui.data_energistics.player_terminal.search_title"));
        // At width 176 the search field starts at x 32, below the 84 that the title needs, so the
        // title starts hidden. It only appears once the width reaches 228.
        searchTitle.setVisible(canShowSearchTitle(width));
        String[] controls = new String[]{"tasks", "sort", "direction", "display", "type", "pins", "magnet", "maintenance", "settings", "destination"};
        // Sidebar height is 16 + 9 * 12 = 124 for the ten controls: rows 12 apart plus the taller
        // last backing. The y of -1 lifts it one pixel above the window.
        UIElement sidebar = at(element("sidebar", "terminal-sidebar"), 0, -1, 15, 16 + (controls.length - 1) * 12);
        // Draws the stacked backing tiles first, so the icons added in the next loop come after
        // them in child order. The first tile uses the top surface and the last uses the bottom
        // surface, one pixel lower and 13 wide. The tiles ignore hit tests so clicks reach the
        // icons.
        for (int index = 0; index < controls.length; index++) {
            boolean bottom = index == controls.length - 1;
            String surface = index == 0 ? "sidebar-top" : bottom ? "sidebar-bottom" : "sidebar-middle";
            UIElement backing = at(element("sidebar_" + index, surface), 0, index * 12 + (bottom ? 1 : 0), bottom ? 13 : 15, 15);
            backing.setAllowHitTest(false);
            sidebar.addChild(backing);
        }
        // One 10 by 10 icon per control, 12 pixels apart starting at 3,3. Each icon's id is the
        // control name and its glyph class is "icon-" plus that name.
        for (int index = 0; index < controls.length; index++) {
            String id = controls[index];
            sidebar.addChild(icon(id, "terminal-small", "icon-" + id, 3, 3 + index * 12, 10, 10));
        }
        window.addChild(sidebar);
        // The title is clamped to x 0, since searchTitleLeft is negative at narrow widths (-36 at
        // 176). The pinned area starts at height 0 and only grows when resize is given pinned
        // rows. The workspace area is 148 wide at x 17 for width 176.
        window.addChildren(
                searchFieldAt(field("search"), searchLeft(width), 3, 108, 12),
                at(searchTitle, Math.max(0, searchTitleLeft(width)), 3, SEARCH_TITLE_WIDTH, 12),
                icon("drag", "terminal-drag", "icon-drag", encodingCenter - 7, 2, 14, 14),
                at(element("storage", "terminal-storage"), 16, 18, 108, 144),
                at(element("pinned_resources", "terminal-pins"), 16, 18, 108, 0),
                at(storageScrollbar(), storageScrollLeft(width), 18, STORAGE_SCROLL_WIDTH, 148),
                at(
                        element("workspaces", "terminal-pages"),
                        width - 12 - operationWidth(TerminalWorkspace.CRAFTING) + 1,
                        108,
                        operationWidth(TerminalWorkspace.CRAFTING),
                        58
                )
        );
        // The tab strip sits at the window's right edge. Its 70-pixel height holds the five
        // TerminalWorkspace values, which the exhaustive switch in pageWidth proves there are, at
        // 14 pixels each.
        UIElement tabs = at(element("tabs", "terminal-tabs"), width - 12, 97, 12, 70);
        tabs.setOverflowVisible(true);
        for (TerminalWorkspace mode : TerminalWorkspace.values()) {
            // Tabs stack by enum ordinal, so reordering TerminalWorkspace constants reorders the
            // tabs.
            Button tab = icon("tab_" + mode.id(), "terminal-tab", "icon-" + mode.id(), 0, mode.ordinal() * 14, 12, 14);
            tab.setOverflowVisible(true);
            // The join strip sits 2 pixels left of its tab, outside the tab's bounds. The tab and
            // the strip both allow overflow so it stays visible, and it ignores hit tests.
            UIElement join = at(element("tab_" + mode.id() + "_join", "terminal-tab-join"), -2, 0, 2, 14);
            join.setAllowHitTest(false);
            tab.addChild(join);
            tabs.addChild(tab);
        }
        window.addChildren(
                tabs,
                icon("resize", "terminal-resize", "icon-resize", width - 12 - 5, 163, 4, 4)
        );
        root.addChild(window);
        return UI.of(root, ObjectImmutableList.of(new Stylesheet[]{DEStylesheets.PLAYER_TERMINAL.get()}));
    }

    /**
     * Builds the page for one workspace: a page surface, inputs, outputs and usually a result
     * slot, plus a 24-wide action column to its right. The width is pageWidth(mode), 124 for every
     * mode, so page and actions together match operationWidth's 148.
     */
    public static UIElement page(TerminalWorkspace mode) {
        int width = pageWidth(mode);
        UIElement root = at(element(mode.id(), "terminal-page"), 0, 0, width, 58);
        root.setOverflowVisible(true);
        root.addClass("page-" + mode.id());
        // The surface reaches one pixel past the page on each side, 126 wide, and ignores hit
        // tests.
        UIElement background = at(element("page_surface", "terminal-page-surface"), -1, 0, width + 2, 58);
        background.setAllowHitTest(false);
        root.addChild(background);
        UIElement inputs = element("inputs", "page-inputs");
        inputs.setOverflowVisible(false);
        UIElement result = element("result", "page-result");
        // Chooses the input and result placement per mode. Crafting and processing get a 54 by 54
        // input grid, while smithing and anvil get one 54 by 18 row with an arrow to the right.
        switch (mode) {
            case SMITHING, ANVIL -> {
                pageAt(inputs, 9, 19, 54, 18);
                pageAt(result, 96, 19, 18, 18);
                root.addChild(recipeArrow(69));
            }
            case CRAFTING -> {
                pageAt(inputs, 2, 1, 54, 54);
                pageAt(result, 83, 19, 18, 18);
                root.addChild(recipeArrow(58));
                root.addChild(TerminalCraftingRecipesUi.create());
            }
            case PROCESSING -> {
                UIElement surface = at(element("processing_surface", "terminal-processing-surface"), 1, 1, 82, 56);
                surface.setAllowHitTest(false);
                root.addChild(surface);
                pageAt(inputs, 9, 1, 54, 54);
                pageAt(result, 64, 19, 18, 18);
            }
            case STONECUTTING -> {
                // Stonecutting has an input, a scrollable recipe output list and no explicit result slot.
                int recipesWidth = ACTION_BUTTON_SIZE * 6 + 6;
                pageAt(inputs, 2, 19, 18, 18);
                UIElement frame = pageAt(element("recipes_frame", "stonecutting-recipes-frame"), 21, 6, recipesWidth + 5, 46);
                frame.setAllowHitTest(false);
                UIElement recipes = element("recipes", "stonecutting-recipes");
                recipes.setOverflowVisible(false);
                Scroller.Vertical scrollbar = recipeScrollbar("recipe_scroll");
                // The rail is inserted at index 0 so it comes before the scrollbar's own thumb in
                // child order.
                scrollbar.scrollContainer.addChildAt(scrollbarRail("stonecutting_rail"), 0);
                root.addChildren(frame, pageAt(recipes, 23, 6, recipesWidth, 44), pageAt(scrollbar, 27 + recipesWidth, 6, 6, 46));
            }
            default -> {
            }
        }
        // Stonecutting hides the outputs column but still adds it to the tree.
        UIElement outputs = element("outputs", "page-outputs");
        outputs.setOverflowVisible(false);
        outputs.setVisible(mode != TerminalWorkspace.STONECUTTING);
        root.addChildren(inputs, pageAt(outputs, 84, 1, 18, 54));
        // Processing re-applies the outputs placement at x 96 instead of 84, to the right of its
        // result slot at 64.
        if (mode == TerminalWorkspace.PROCESSING) {
            pageAt(outputs, 96, 1, 18, 54);
        }
        // Processing and stonecutting never get a result element in the tree; every other mode
        // does.
        if (mode != TerminalWorkspace.PROCESSING && mode != TerminalWorkspace.STONECUTTING) {
            root.addChild(result);
        }
        // Action column starts exactly at the page's right edge, x 124.
        UIElement actions = at(element("page_actions", "terminal-page-actions"), width, 0, 24, 58);
        // Encoding modes get a blank-pattern slot, an encode button and an encoded-pattern slot.
        // Crafting, smithing and processing then add their own 8 by 8 pattern option buttons on
        // the page itself.
        if (mode.supportsEncoding()) {
            actions.addChildren(
                    at(element("blank_pattern", "blank-pattern"), 3, 1, 18, 18),
                    icon("encoding", "terminal-encode", "icon-encoding", 5, 22, 14, 14),
                    at(element("encoded", "encoded-pattern"), 3, 37, 18, 18)
            );
            if (mode == TerminalWorkspace.CRAFTING) {
                root.addChildren(
                        pageIcon("clear", "terminal-pattern-option", "icon-clear-pattern", 60, 2, 8, 8),
                        pageIcon("substitutes", "terminal-pattern-option", "icon-substitutes", 70, 2, 8, 8),
                        pageIcon("fluid_substitutes", "terminal-pattern-option", "icon-fluid-substitutes", 80, 2, 8, 8)
                );
            } else if (mode == TerminalWorkspace.SMITHING) {
                root.addChildren(
                        pageIcon("clear", "terminal-pattern-option", "icon-clear-pattern", 9, 8, 8, 8),
                        pageIcon("substitutes", "terminal-pattern-option", "icon-substitutes", 19, 8, 8, 8)
                );
            } else if (mode == TerminalWorkspace.PROCESSING) {
                // Processing also gets its slim pattern scrollbar at 2,2 and the processing step
                // controls built elsewhere.
                root.addChildren(
                        pageIcon("clear", "terminal-pattern-option", "icon-clear-pattern", 64, 2, 8, 8),
                        pageIcon("record_type", "terminal-pattern-option", "icon-record-type", 64, 12, 8, 8),
                        pageAt(processingScrollbar(), 2, 2, 6, 54),
                        TerminalProcessingControlsUi.create()
                );
            }
        } else {
            // Modes without encoding get a name field 106 wide (124 - 18), boost up and down steps
            // in the action column, and a status label.
            root.addChild(pageAt(field("name"), 9, 4, width - 18, 10));
            actions.addChildren(
                    pageIcon("boost_up", "anvil-boost-step", "icon-boost-up", 5, 14, 14, 14),
                    pageIcon("boost_down", "anvil-boost-step", "icon-boost-down", 5, 30, 14, 14)
            );
            Label status = pageAt(label("anvil_status"), 9, 42, width - 18, 10);
            status.addClass("anvil-status");
            // The status starts with the invalid message. HOVER_ROLL with hit testing enabled lets
            // the text roll on hover instead of wrapping.
            status.setText(Component.translatable("gui.data_energistics.me_digital_anvil.invalid"));
            status.textStyle(style -> style.textWrap(TextWrap.HOVER_ROLL));
            status.setAllowHitTest(true);
            root.addChild(status);
        }
        root.addChild(actions);
        return root;
    }

    /**
     * Decorative arrow at y 19 between the inputs and the result, in the same row as the 18-high
     * slots; it ignores hit tests.
     */
    private static UIElement recipeArrow(int x) {
        UIElement arrow = pageAt(element("recipe_arrow", "terminal-recipe-arrow"), x, 19, 22, 18);
        arrow.setAllowHitTest(false);
        return arrow;
    }

    /**
     * Builds an empty popup sized by popupWidth and popupHeight, with a title label and a close
     * button. It throws IllegalArgumentException for any name without a height. For "key_types"
     * that gives 190 by 160, a 159-wide title and the close button at x 173.
     */
    public static UIElement popup(String name) {
        UIElement root = at(element(name + "_popup", "terminal-popup"), 0, 0, popupWidth(name), popupHeight(name));
        Label title = at(label("popup_title"), 7, 5, popupWidth(name) - 31, 10);
        title.addClass("terminal-popup-title");
        root.addChildren(
                title,
                icon("close", "terminal-drag", "icon-drag", popupWidth(name) - 17, 3, 14, 14)
        );
        return root;
    }

    /**
     * The page plus its 24-pixel action column: 124 + 24 = 148 for every mode.
     */
    public static int operationWidth(TerminalWorkspace mode) {
        return pageWidth(mode) + 24;
    }

    private static int pageWidth(TerminalWorkspace mode) {
        return switch (mode) {
            case STONECUTTING -> ACTION_BUTTON_SIZE * 8 + 12;
            case CRAFTING, PROCESSING, SMITHING, ANVIL -> ACTION_BUTTON_SIZE * 8 + 12;
        };
    }

    /**
     * Fits an existing window tree made by create to the viewport. Each part is found by id, its x
     * and y are converted to percentages of the viewport, and its width and height stay in pixels.
     * Any missing id throws IllegalStateException. The sidebar and the root entry icon are not
     * moved.
     */
    public static void resize(UIElement window, TerminalViewportLayout viewport) {
        int panelWidth = viewport.width() - 12 - (STORAGE_SCROLL_WIDTH + 2);
        int encodingCenter = viewport.width() - 12 - (STORAGE_SCROLL_WIDTH + 2);
        atWithin(require(window, "panel", UIElement.class), 12, 0, panelWidth, viewport.height(), viewport.width(), viewport.height());
        TextField search = require(window, "search", TextField.class);
        atWithin(search, searchLeft(viewport.width()), 3, 108, 12, viewport.width(), viewport.height());
        // atWithin resets padding to zero, so the search field's text insets must be applied again
        // afterwards.
        searchFieldInsets(search);
        Label searchTitle = require(window, "player_terminal_title", Label.class);
        searchTitle.setVisible(canShowSearchTitle(viewport.width()));
        // The title is shown again only when the viewport is wide enough. Its x is still clamped
        // to 0 when hidden.
        atWithin(searchTitle, Math.max(0, searchTitleLeft(viewport.width())), 3, SEARCH_TITLE_WIDTH, 12, viewport.width(), viewport.height());
        atWithin(require(window, "drag", UIElement.class), encodingCenter - 7, 2, 14, 14, viewport.width(), viewport.height());
        atWithin(require(window, "storage", UIElement.class), 16, 18, viewport.storageWidth(), viewport.storageHeight(), viewport.width(), viewport.height());
        // Pinned rows are 18 pixels each. The storage scrollbar below starts 18 + rows * 18 down,
        // for example 54 with two pinned rows.
        atWithin(require(window, "pinned_resources", UIElement.class), 16, 18, viewport.storageWidth(), viewport.pinnedRows() * 18, viewport.width(), viewport.height());
        atWithin(require(window, "storage_scroll", UIElement.class), storageScrollLeft(viewport.width()), 18 + viewport.pinnedRows() * 18, STORAGE_SCROLL_WIDTH, viewport.scrollHeight(), viewport.width(), viewport.height());
        // The rail layers are sized inside the scrollbar, so their percentages use the scrollbar's
        // own 10-pixel width and scroll height as the parent. This gives the rim 1 pixel and the
        // centre 2 pixels of inset on each side.
        atWithin(require(window, "storage_rail", UIElement.class), 0, 0, STORAGE_SCROLL_WIDTH, viewport.scrollHeight(), STORAGE_SCROLL_WIDTH, viewport.scrollHeight());
        atWithin(require(window, "storage_rail_rim", UIElement.class), 1, 1, STORAGE_SCROLL_WIDTH - 2, viewport.scrollHeight() - 2, STORAGE_SCROLL_WIDTH, viewport.scrollHeight());
        atWithin(require(window, "storage_rail_center", UIElement.class), 2, 2, STORAGE_SCROLL_WIDTH - 4, viewport.scrollHeight() - 4, STORAGE_SCROLL_WIDTH, viewport.scrollHeight());
        atWithin(require(window, "workspaces", UIElement.class), viewport.operationLeft(), viewport.operationTop(), viewport.operationWidth(), 58, viewport.width(), viewport.height());
        // Tabs sit 71 pixels above the bottom edge, matching create's y of 97 when the height is
        // 168.
        atWithin(require(window, "tabs", UIElement.class), viewport.width() - 12, viewport.height() - 71, 12, 70, viewport.width(), viewport.height());
        atWithin(require(window, "resize", UIElement.class), viewport.width() - 12 - 5, viewport.height() - 5, 4, 4, viewport.width(), viewport.height());
    }

    /**
     * Right edge minus 12 for the tabs and 17 for the scrollbar and gaps: 147 for width 176.
     */
    private static int storageScrollLeft(int width) {
        return width - 12 - (STORAGE_SCROLL_WIDTH + 3 + SEARCH_TITLE_GAP);
    }

    /**
     * Search field x: width minus the tabs, the 108-wide field and a 24-pixel gap for the drag
     * button and spacing, giving 32 for width 176.
     */
    private static int searchLeft(int width) {
        return width - 12 - 108 - (2 + ACTION_BUTTON_SIZE + 4 + SEARCH_TITLE_GAP);
    }

    /**
     * The title fits only when the search field starts at x 84 or more (16 + 64 + 4), which needs
     * a width of at least 228.
     */
    private static boolean canShowSearchTitle(int width) {
        return searchLeft(width) >= SEARCH_TITLE_LEFT + SEARCH_TITLE_WIDTH + SEARCH_TITLE_GAP;
    }

    /**
     * Title sits just left of the search field with a 4-pixel gap; at width 228 it starts at 84 -
     * 68 = 16.
     */
    private static int searchTitleLeft(int width) {
        return searchLeft(width) - SEARCH_TITLE_WIDTH - SEARCH_TITLE_GAP;
    }

    /**
     * Only these seven popup names are valid. Any other name throws, which also makes popup throw.
     */
    public static int popupHeight(String name) {
        return switch (name) {
            case "key_types" -> 160;
            case "quantity" -> 107;
            case "filters" -> 166;
            case "upload" -> 140;
            case "magnet" -> 122;
            case "maintenance" -> 216;
            case "settings" -> 186;
            default -> throw new IllegalArgumentException("Unknown terminal popup " + name);
        };
    }

    /**
     * Returns the first descendant with this id and type, and throws IllegalStateException if
     * there is none.
     */
    public static <T extends UIElement> T require(UIElement root, String id, Class<T> type) {
        return root.selectId(id, type).findFirst().orElseThrow(() -> new IllegalStateException("Missing terminal element " + id));
    }

    /**
     * Unlike popupHeight, unknown names here fall back to a width of 190 rather than throwing.
     */
    public static int popupWidth(String name) {
        return switch (name) {
            case "quantity", "filters" -> 176;
            case "upload" -> 104;
            case "magnet" -> 200;
            case "maintenance" -> 206;
            case "settings" -> 200;
            default -> 190;
        };
    }

    /**
     * Places an element absolutely at fixed pixel offsets and size, clears its padding and stops
     * flex from shrinking it. It returns the same element for chaining.
     */
    public static <T extends UIElement> T at(T element, int x, int y, int width, int height) {
        element.layout(layout -> layout.positionType(TaffyPosition.ABSOLUTE)
                .left(x)
                .top(y)
                .width(width)
                .height(height)
                .paddingAll(0)
                .flexShrink(0));
        return element;
    }

    public static <T extends TextField> T searchFieldAt(T element, int x, int y, int width, int height) {
        at(element, x, y, width, height);
        searchFieldInsets(element);
        return element;
    }

    /**
     * Text insets of 2 pixels on three sides and 7 on the right; they must follow any placement
     * call that zeroes padding.
     */
    private static void searchFieldInsets(TextField element) {
        element.layout(layout -> layout.paddingLeft(2F).paddingRight(7F).paddingTop(2F).paddingBottom(2F));
    }

    /**
     * Like at, but left and top are percentages of the given parent size, so offsets scale if the
     * parent resizes while the size stays fixed. A zero parent dimension yields 0 percent instead
     * of dividing by zero. For example, x 16 in a 176-wide parent is about 9.09 percent.
     */
    private static <T extends UIElement> T atWithin(T element, int x, int y, int width, int height, int parentWidth, int parentHeight) {
        element.layout(layout -> layout.positionType(TaffyPosition.ABSOLUTE)
                .leftPercent(parentWidth == 0 ? 0 : x * 100F / parentWidth)
                .topPercent(parentHeight == 0 ? 0 : y * 100F / parentHeight)
                .width(width)
                .height(height)
                .paddingAll(0)
                .flexShrink(0));
        return element;
    }

    private static <T extends UIElement> T pageAt(T element, int x, int y, int width, int height) {
        return at(element, x, y, width, height);
    }

    /**
     * The icon is built at 0,0 and then placed at the page position, so its glyph is centred for
     * the given size.
     */
    private static Button pageIcon(String id, String style, String glyph, int x, int y, int width, int height) {
        return pageAt(icon(id, style, glyph, 0, 0, width, height), x, y, width, height);
    }

    private static UIElement element(String id, String style) {
        return named(new UIElement(), id, style);
    }

    private static <T extends UIElement> T named(T element, String id, String style) {
        element.setId(id);
        element.addClass(style);
        return element;
    }

    private static Label label(String id) {
        Label label = named(new Label(), id, "terminal-label");
        label.setText(Component.empty());
        // Adaptive sizing is off so the fixed size given by at is kept regardless of the text.
        // Labels ignore hit tests unless a caller turns them back on.
        label.textStyle(style -> style.adaptiveWidth(false).adaptiveHeight(false));
        label.setAllowHitTest(false);
        return label;
    }

    private static TextField field(String id) {
        // Only the "search" id gets the TerminalSearchField subclass and its extra style class;
        // every other field is a plain TextField.
        TextField field = named(id.equals("search") ? new TerminalSearchField() : new TextField(), id, "terminal-field");
        if (id.equals("search")) {
            field.addClass("terminal-search-field");
        }
        field.setText("", false);
        return field;
    }

    /**
     * Storage scrollbar with the shared terminal thumb styling. Its width is forced back to 10
     * after verticalScrollbar sets 6, the thumb is pinned to left 0, and the rail is put first in
     * its scroll container.
     */
    private static Scroller.Vertical storageScrollbar() {
        Scroller.Vertical scrollbar = named(verticalScrollbar(new Scroller.Vertical()), "storage_scroll", "terminal-storage-scroll");
        scrollbar.layout(layout -> layout.width(STORAGE_SCROLL_WIDTH));
        scrollbar.scrollBar.layout(layout -> layout.left(0).flexShrink(0));
        scrollbar.scrollContainer.addChildAt(scrollbarRail("storage_rail"), 0);
        return scrollbar;
    }

    /**
     * Builds a rail of three nested layers, each inset one pixel more than the last, plus a 2 by 2
     * shadow at 2,2. Every layer is marked as decoration and ignores hit tests so clicks reach the
     * scrollbar.
     */
    public static UIElement scrollbarRail(String id) {
        UIElement rail = railLayer(id, "scroll-rail", 0);
        rail.addChildren(
                railLayer(id + "_rim", "scroll-rail-rim", 1),
                railLayer(id + "_center", "scroll-rail-center", 2),
                at(element(id + "_shadow", "scroll-rail-shadow"), 2, 2, 2, 2)
        );
        rail.selfAndAllChildren().forEach(child -> {
            child.addClass("scrollbar-decoration");
            child.setAllowHitTest(false);
        });
        return rail;
    }

    private static UIElement railLayer(String id, String style, int inset) {
        UIElement layer = element(id, style);
        // Pinning all four edges stretches the layer to its parent minus the inset, for example 8
        // by 8 inside a 10 by 10 rail when the inset is 1.
        layer.layout(layout -> layout.positionType(TaffyPosition.ABSOLUTE).left(inset).top(inset).right(inset).bottom(inset));
        return layer;
    }

    /**
     * Slim 6-pixel scrollbar with no head or tail buttons, no gaps and a fixed 15-pixel-high
     * thumb. It is also the base for recipeScrollbar.
     */
    private static Scroller.Vertical processingScrollbar() {
        Scroller.Vertical scrollbar = named(new Scroller.Vertical(), "pattern_scroll", "terminal-pattern-scroll");
        silentScrollbar(scrollbar);
        scrollbar.headButton.setDisplay(false);
        scrollbar.tailButton.setDisplay(false);
        scrollbar.layout(layout -> layout.gapRow(0F).gapColumn(0F));
        scrollbar.scrollContainer.layout(layout -> layout.paddingAll(0));
        scrollbar.scrollBar.layout(layout -> layout.width(6).height(15).minHeight(15).maxHeight(15).paddingAll(0));
        return scrollbar;
    }

    public static Scroller.Vertical recipeScrollbar(String id) {
        return named(processingScrollbar(), id, "terminal-recipe-scroll");
    }

    /**
     * Applies the terminal's scrollbar look. The head and tail buttons are hidden, the bar is 6
     * wide with a 10-wide thumb shifted 2 pixels left, and overflow is visible so the wider thumb
     * shows.
     */
    public static <T extends Scroller> T verticalScrollbar(T scrollbar) {
        silentScrollbar(scrollbar);
        scrollbar.addClass("terminal-scrollbar");
        scrollbar.headButton.setDisplay(false);
        scrollbar.tailButton.setDisplay(false);
        scrollbar.setOverflowVisible(true);
        scrollbar.layout(layout -> layout.width(6).paddingAll(0).gapAll(0F));
        scrollbar.scrollContainer.setOverflowVisible(true);
        scrollbar.scrollContainer.layout(layout -> layout.paddingAll(0));
        scrollbar.scrollBar.layout(layout -> layout.left(-2).width(10).minWidth(10).maxWidth(10).height(15).minHeight(15).maxHeight(15).paddingAll(0));
        // On each layout change the thumb size becomes 1500 divided by the content height, which
        // is 15 * 100 / height, the same 15 as the thumb's fixed height. For a 148-pixel rail it
        // is about 10.14. A zero height is skipped to avoid dividing by zero.
        scrollbar.scrollContainer.addEventListener("layoutChanged", event -> {
            float railHeight = scrollbar.scrollContainer.getContentHeight();
            if (railHeight > 0) {
                Style.importantPipeline(
                        scrollbar.getScrollerStyle(),
                        style -> style.scrollBarSize(1500F / railHeight)
                );
            }
        });
        return scrollbar;
    }

    /**
     * Removes the thumb's most recently registered bubble-phase mouseDown listener. Each call
     * removes one more, so every builder here calls it once per scrollbar.
     */
    public static void silentScrollbar(Scroller scrollbar) {
        var thumb = scrollbar.scrollBar;
        thumb.removeEventListener("mouseDown", thumb.getBubbleListeners("mouseDown").getLast());
    }

    /**
     * Every control is a TerminalActionButton, which is what lets smallButton and icon cast the
     * result. Its text element is stretched to fill the button.
     */
    private static Button control(String id, int x, int y, int width, int height) {
        Button button = at(named(new TerminalActionButton(), id, "terminal-control"), x, y, width, height);
        button.textStyle(style -> style.adaptiveWidth(false).adaptiveHeight(false));
        button.text.layout(layout -> layout.widthPercent(100).heightPercent(100).marginAll(0));
        return button;
    }

    public static Button smallButton(String id, Component text, int x, int y) {
        Button button = control(id, x, y, 8, 8);
        button.addClass("terminal-processing-step");
        button.setText(text);
        ((TerminalActionButton) button).glyph(button.text, 0);
        return button;
    }

    public static Button icon(String id, String style, String glyph, int x, int y, int width, int height) {
        Button button = control(id, x, y, width, height);
        button.noText().addClass(style);
        button.addClass("terminal-icon");
        // Glyph size is chosen per glyph: 16 for the filter list, 10 for the listed large icons, 9
        // for tabs, and otherwise the smaller of 8 and the button's sides. A 4 by 4 resize handle
        // therefore gets a 4-pixel glyph.
        int size = switch (glyph) {
            case "icon-filter-list" -> 16;
            case "icon-entry", "icon-drag", "icon-boost-up", "icon-boost-down", "icon-encoding" -> 10;
            default -> style.equals("terminal-tab") ? 9 : Math.min(8, Math.min(width, height));
        };
        int glyphSize = size;
        // The close glyph is always 9 high. The glyph is centred with integer division, so a
        // 9-pixel tab glyph in a 12 by 14 tab sits at x 1 and y 2.
        int glyphHeight = glyph.equals("icon-close") ? 9 : glyphSize;
        int glyphTop = (height - glyphHeight) / 2;
        UIElement icon = at(
                element(id + "_icon", "terminal-glyph"),
                (width - glyphSize) / 2,
                glyphTop,
                glyphSize,
                glyphHeight
        );
        icon.addClass(glyph);
        icon.setAllowHitTest(false);
        button.addChild(icon);
        ((TerminalActionButton) button).glyph(icon, glyphTop);
        return button;
    }

    /**
     * Builds a 14-high toggle row with a 22 by 12 glyph at its left edge and a full-width name
     * label. The label's 26-pixel left padding keeps the text clear of the glyph, and the text
     * rolls on hover when too long.
     */
    public static TerminalActionButton toggle(String id, Component text, int x, int y, int width) {
        TerminalActionButton row = at(named(new TerminalActionButton(), id, "terminal-toggle"), x, y, width, 14);
        row.noText();
        UIElement glyph = at(element(id + "_icon", "terminal-toggle-glyph"), 0, 0, 22, 12);
        glyph.setAllowHitTest(false);
        Label name = at(label(id + "_label"), 0, 0, width, 14);
        name.layout(layout -> layout.widthPercent(100).paddingLeft(26).paddingRight(2));
        name.addClass("terminal-toggle-name");
        name.setText(text);
        name.textStyle(style -> style.textWrap(TextWrap.HOVER_ROLL));
        row.addChildren(glyph, name);
        return row;
    }
}
