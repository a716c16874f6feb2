package com.cyledex.data_energistics.client.widget;

import appeng.client.gui.widgets.ITooltip;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;

/**
 * The encoding terminal's small toggle that decides whether a processing pattern records its recipe type. A press
 * flips the state and hands the new one to the consumer; the tooltip shows the state and a detail line (the recipe
 * type that would be recorded).
 */
public class PatternRecipeTypeToggleButton extends AbstractButton implements ITooltip {
    private static final String KEY = "button.data_energistics.pattern_encoding_recipe_type_toggle.";
    private final Consumer<Boolean> onChange;
    private boolean state = true;
    private Component detailLine = Component.translatable(KEY + "detail.none");

    public PatternRecipeTypeToggleButton(Consumer<Boolean> onChange) {
        super(0, 0, 8, 8, Component.translatable(KEY + "enabled"));
        this.onChange = onChange;
    }

    public void setState(boolean state) {
        this.state = state;
        setMessage(Component.translatable(KEY + (state ? "enabled" : "disabled")));
    }

    public void setDetailLine(Component detailLine) {
        this.detailLine = detailLine;
    }

    @Override
    public void onPress() {
        setState(!state);
        onChange.accept(state);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
        defaultButtonNarrationText(narrationElementOutput);
    }

    @Override
    public List<Component> getTooltipMessage() {
        return List.of(getMessage(), detailLine);
    }

    @Override
    public Rect2i getTooltipArea() {
        return new Rect2i(getX(), getY(), getWidth(), getHeight());
    }

    @Override
    public boolean isTooltipAreaVisible() {
        return visible;
    }
}
