/*
 * An LDLib2 button registered as a UI element. It draws a 10 by 10 toolbar background with an
 * arrow sprite on top. setArrow picks the sprite and rotation and builds normal, hovered, pressed
 * and disabled texture groups. It installs normal or disabled as the base texture according to the
 * current active flag. setActive rebuilds them whenever that flag changes, so the base texture
 * keeps matching it.
 */
package com.cyledex.data_energistics.api.gui.style;

import com.cyledex.data_energistics.Data_Energistics;
import com.lowdragmc.lowdraglib2.configurator.annotation.ConfigSetter;
import com.lowdragmc.lowdraglib2.configurator.annotation.Configurable;
import com.lowdragmc.lowdraglib2.gui.texture.GuiTextureGroup;
import com.lowdragmc.lowdraglib2.gui.texture.SpriteTexture;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Button;
import com.lowdragmc.lowdraglib2.registry.annotation.LDLRegister;

import net.minecraft.network.chat.Component;

@LDLRegister(name = "data_energistics:state_texture_button", group = "data_energistics", registry = "ldlib2:ui_element")
public final class StateTextureButton extends Button {

    /**
     * Edited through LDLib2's configurator, which writes the value through setArrow via
     * ConfigSetter.
     */
    @Configurable
    private Arrow arrow = Arrow.UP;

    public StateTextureButton() {
        text.setText(Component.empty());
        layout(layout -> layout.width(10f).height(10f));
        // Builds the textures for the default UP arrow, so a fresh button renders before anything
        // configures it.
        setArrow(arrow);
    }

    @ConfigSetter(field = "arrow")
    public void setArrow(Arrow arrow) {
        this.arrow = arrow;
        String path = switch (arrow) {
            case UP -> "small_top_surface/small_arrow_up_1";
            case DOWN -> "small_top_surface/small_arrow_down_1";
            // Left and right reuse the up-arrow sprite variant and rely on rotation to point it
            // sideways.
            case LEFT, RIGHT -> "small_top_surface/small_arrow_up_0";
        };
        float rotation = switch (arrow) {
            case LEFT -> -90f;
            case RIGHT -> 90f;
            default -> 0f;
        };
        // Only the down arrow is shifted by one unit on the vertical axis.
        var marker = texture(path).rotate(rotation).transform(0, arrow == Arrow.DOWN ? 1 : 0);
        var normal = GuiTextureGroup.of(texture("top_surface/button/toolbar/normal"), marker);
        var hovered = GuiTextureGroup.of(texture("top_surface/button/toolbar/hovered"), marker);
        var pressed = GuiTextureGroup.of(texture("top_surface/button/toolbar/pressed"), marker);
        // The disabled state builds its own rotated marker and tints it, instead of reusing the
        // marker shared by the other three states.
        var disabled = GuiTextureGroup.of(texture("top_surface/button/toolbar/disabled"), texture(path).rotate(rotation).transform(0, arrow == Arrow.DOWN ? 1 : 0).setColor(0xFF696D88));
        // The base texture is fixed when this runs, which is why setActive has to call setArrow
        // again.
        buttonStyle(style -> style.baseTexture(isActive() ? normal : disabled).hoverTexture(hovered).pressedTexture(pressed));
    }

    @Override
    public StateTextureButton setActive(boolean active) {
        // Textures are rebuilt only on a real change; a repeated call with the same value does
        // nothing.
        if (isActive() != active) {
            super.setActive(active);
            setArrow(arrow);
        }
        return this;
    }

    private static SpriteTexture texture(String path) {
        return SpriteTexture.of(Data_Energistics.id("textures/guis/states/" + path + ".png"));
    }

    public enum Arrow { UP, DOWN, LEFT, RIGHT }
}
