/*
 * Base configuration panel: shows a non-interactive preview of the bound gun's item, and
 * subclasses add their controls around it. A single texture sits in the icon's style, so bind only
 * swaps its items instead of rebuilding elements.
 */
package com.cyledex.data_energistics.common.weapon.platform.ui.configuration;

import com.cyledex.data_energistics.common.weapon.platform.protocol.GunSnapshot;
import com.lowdragmc.lowdraglib2.gui.texture.ItemStackTexture;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Neutral default for weapons without extra settings.
 */
public class WeaponConfigurationPanel extends UIElement {
    /**
     * The icon's style references this same instance, so setItems in bind changes what the icon
     * draws.
     */
    private final ItemStackTexture model = new ItemStackTexture();

    public WeaponConfigurationPanel() {
        addClass("platform-weapon-configuration");
        setAllowHitTest(false);
        var preview = new UIElement();
        preview.addClass("platform-weapon-preview");
        preview.setAllowHitTest(false);
        var icon = new UIElement();
        icon.style(style -> style.backgroundTexture(model));
        icon.addClass("platform-weapon-model");
        icon.setAllowHitTest(false);
        preview.addChild(icon);
        addChild(preview);
    }

    public void bind(@Nullable GunSnapshot gun) {
        // A null gun clears the preview to an empty stack instead of keeping the last item.
        model.setItems(gun == null ? ItemStack.EMPTY : gun.item());
    }
}
