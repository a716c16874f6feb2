/*
 * Gathers the colours, textures and factory helpers shared by the research screens, so panels,
 * labels, buttons, scroll lists and text fields get one look. Each helper mutates an LDLib element
 * and usually returns it: at pins an element to absolute coordinates, and the factories build an
 * element, style it from the constants here and size or position it. Textures are created once as
 * static fields and shared by every element that uses them. All visible text goes through text,
 * which prepends the research translation prefix.
 */
package com.cyledex.data_energistics.common.gui.research;

import com.lowdragmc.lowdraglib2.gui.texture.ColorBorderTexture;
import com.lowdragmc.lowdraglib2.gui.texture.ColorRectTexture;
import com.lowdragmc.lowdraglib2.gui.texture.GuiTextureGroup;
import com.lowdragmc.lowdraglib2.gui.texture.IGuiTexture;
import com.lowdragmc.lowdraglib2.gui.texture.SDFRectTexture;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.data.Horizontal;
import com.lowdragmc.lowdraglib2.gui.ui.data.ScrollerMode;
import com.lowdragmc.lowdraglib2.gui.ui.data.TextWrap;
import com.lowdragmc.lowdraglib2.gui.ui.data.Vertical;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Button;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;
import com.lowdragmc.lowdraglib2.gui.ui.elements.ScrollerView;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextField;
import com.lowdragmc.lowdraglib2.gui.util.UISoundUtils;

import dev.vfyjxf.taffy.style.FlexDirection;
import dev.vfyjxf.taffy.style.TaffyDisplay;
import dev.vfyjxf.taffy.style.TaffyPosition;

import net.minecraft.network.chat.Component;

/// Shared LDLib layout helpers keeping research surfaces in one visual style.
final class ResearchUiParts {
    /**
     * Packed ARGB ints with alpha in the top byte; every colour here is fully opaque.
     */
    static final int SURFACE = 0xffadb0c4;
    static final int TEXT = 0xff141d30;
    static final int NODE_BACKGROUND = 0xffcbccd4;
    static final int NODE_SUMMARY_BACKGROUND = 0xff9ab5a5;
    static final int NODE_SECTION = 0xff46dbc2;
    static final int CORNER_RADIUS = 6;
    static final int NODE_BORDER = 0xfff2f2f2;
    static final int NODE_COMPLETED = 0xff1c7653;
    static final int NODE_RUNNING = 0xff9cd9ff;
    static final int NODE_SELECTED = 0xff9cd9ff;
    static final int NODE_BLOCKED = 0xffe06b75;
    static final int NODE_PREREQUISITE = 0xffffd166;
    /**
     * PANEL and INPUT are square fills with a border, while the three button states use rounded
     * frames.
     */
    static final IGuiTexture PANEL = framed(
            0xffeff1f8,
            0xff53617d
    );
    private static final IGuiTexture INPUT = framed(
            0xfff7f9ff,
            0xff4b5979
    );
    private static final IGuiTexture BUTTON = roundedFrame(
            0xfff7f9ff,
            0xff4b5979
    );
    private static final IGuiTexture BUTTON_HOVER = roundedFrame(
            0xffd9fff0,
            0xff1c7653
    );
    private static final IGuiTexture BUTTON_PRESSED = roundedFrame(
            0xffbce7d6,
            0xff174934
    );
    static final String PREFIX = "gui.data_energistics.research.";

    private ResearchUiParts() {
    }

    /**
     * Signed-distance rectangle using CORNER_RADIUS, returned as the concrete type so callers can
     * chain setStroke and setBorderColor.
     */
    static SDFRectTexture rounded(int color) {
        return SDFRectTexture.of(color).setRadius(CORNER_RADIUS);
    }

    /**
     * Adds a 1-unit outline; a fill of 0 has alpha 0, giving a transparent interior, which
     * ResearchTeamPanel uses for its focus ring.
     */
    static IGuiTexture roundedFrame(int fill, int border) {
        return rounded(fill).setStroke(1).setBorderColor(border);
    }

    /**
     * Example: text("team_kick", name) resolves the key gui.data_energistics.research.team_kick
     * with name as its argument.
     */
    static Component text(String key, Object... arguments) {
        return Component.translatable(PREFIX + key, arguments);
    }

    /**
     * Switches the element to absolute positioning with the given box and returns the same
     * element, so it can be wrapped around a constructor call.
     */
    static <T extends UIElement> T at(
            T element,
            float left,
            float top,
            float width,
            float height
    ) {
        element.layout(l -> l.positionType(TaffyPosition.ABSOLUTE)
                .left(left).top(top).width(width).height(height));
        return element;
    }

    /**
     * A background-only panel: hit testing is off, so clicks reach whatever lies beneath it.
     */
    static UIElement panel(float left, float top, float width, float height) {
        var element = at(new UIElement(), left, top, width, height);
        element.style(s -> s.backgroundTexture(PANEL));
        element.setAllowHitTest(false);
        return element;
    }

    static Label label(Component text) {
        var label = new Label();
        label.setText(text);
        label.textStyle(s -> s.fontSize(10)
                .textColor(TEXT)
                .textShadow(false)
                .textWrap(TextWrap.WRAP)
                .adaptiveWidth(false)
                .adaptiveHeight(true));
        // Fills the parent's width and is at least 12 tall; flexShrink 0 makes a crowded scroll
        // column scroll instead of squashing labels, while adaptive height lets wrapped text grow
        // the label.
        label.layout(l -> l.widthPercent(100).minHeight(12).flexShrink(0));
        label.setAllowHitTest(false);
        return label;
    }

    /**
     * The action is bound through setOnClick, leaving button filtering and sound to the Button
     * itself.
     */
    static Button button(Component text, Runnable action) {
        var button = button(text);
        button.setOnClick(event -> action.run());
        return button;
    }

    /**
     * Listens to raw mouseClick instead: only the left button on an active button runs the action,
     * the click sound is played here, and stopPropagation keeps enclosing elements from also
     * handling the click.
     */
    static Button graphButton(Component text, Runnable action) {
        var button = button(text);
        button.addEventListener("mouseClick", event -> {
            if (event.button != 0 || !button.isActive()) {
                return;
            }
            UISoundUtils.playButtonClickSound();
            action.run();
            event.stopPropagation();
        });
        return button;
    }

    /**
     * Shared look for both button kinds: state textures, centred text that scrolls on hover
     * instead of wrapping, and a fixed 22-unit height that does not shrink in a flex column.
     */
    private static Button button(Component text) {
        var button = new Button();
        button.text.setText(text);
        button.buttonStyle(s -> s.baseTexture(BUTTON)
                .hoverTexture(BUTTON_HOVER)
                .pressedTexture(BUTTON_PRESSED));
        button.text.layout(l -> l.flex(1).heightPercent(100));
        button.text.textStyle(s -> s.fontSize(10)
                .textColor(TEXT)
                .textShadow(false)
                .adaptiveWidth(false)
                .adaptiveHeight(false)
                .textWrap(TextWrap.HOVER_ROLL)
                .textAlignHorizontal(Horizontal.CENTER)
                .textAlignVertical(Vertical.CENTER));
        button.layout(l -> l.widthPercent(100).height(22).minHeight(22).flexShrink(0));
        return button;
    }

    /**
     * Vertical-only list with the PANEL viewport and a SURFACE track; callers may restyle both
     * afterwards, as ResearchTeamPanel does.
     */
    static ScrollerView scroll(float left, float top, float width, float height) {
        var scroll = new ScrollerView();
        at(scroll, left, top, width, height);
        scroll.scrollerStyle(s -> s.mode(ScrollerMode.VERTICAL)
                .adaptiveHeight(false).adaptiveWidth(false));
        scroll.viewPort.style(s -> s.backgroundTexture(PANEL));
        scroll.verticalScroller.scrollBar.buttonStyle(s -> s.baseTexture(BUTTON)
                .hoverTexture(BUTTON_HOVER)
                .pressedTexture(BUTTON_PRESSED));
        scroll.verticalScroller.scrollContainer.style(
                s -> s.backgroundTexture(new ColorRectTexture(SURFACE))
        );
        // Entries stack top to bottom with 3 units of gap and padding, the column that labels and
        // buttons from this class fill at full width.
        scroll.viewContainer(
                l -> l.layout(layout -> layout.flexDirection(FlexDirection.COLUMN)
                        .gapAll(3)
                        .paddingAll(3))
        );
        return scroll;
    }

    /**
     * Gives a text field the shared square background, text colour and focus border; callers that
     * want other textures must restyle after this call.
     */
    static void input(TextField field) {
        field.style(s -> s.backgroundTexture(INPUT));
        field.textFieldStyle(s -> s.fontSize(10)
                .textColor(TEXT)
                .cursorColor(NODE_COMPLETED)
                .textShadow(false)
                .focusOverlay(new ColorBorderTexture(-1, NODE_COMPLETED)));
    }

    private static IGuiTexture framed(int fill, int border) {
        return GuiTextureGroup.of(
                new ColorRectTexture(fill),
                new ColorBorderTexture(-1, border)
        );
    }

    /**
     * Hides and disables the element, stops hit testing and removes it from layout, so a hidden
     * element takes no space; passing true restores all four.
     */
    static void show(UIElement element, boolean visible) {
        element.setVisible(visible);
        element.setActive(visible);
        element.setAllowHitTest(visible);
        element.layout(l -> l.display(
                visible ? TaffyDisplay.FLEX : TaffyDisplay.NONE));
    }
}
