/*
 * Builds the floating gun's configuration panel on top of the base weapon preview. It adds a
 * non-interactive decorative circuit layer, four ammunition buttons in a two-by-two grid, and a
 * fixed medical ammunition display. Pressing a button passes that ammunition's ordinal, from 1 to
 * 4, to the select callback. Each bind call then decides which buttons, frames and medical display
 * are shown, and marks the button matching the gun's current ammunition. The constructor fills the
 * arrays that bind indexes.
 */
package com.cyledex.data_energistics.common.weapon.platform.ui.configuration;

import com.cyledex.data_energistics.common.weapon.platform.model.GunAmmunition;
import com.cyledex.data_energistics.common.weapon.platform.model.GunForm;
import com.cyledex.data_energistics.common.weapon.platform.protocol.GunSnapshot;
import com.lowdragmc.lowdraglib2.gui.texture.ItemStackTexture;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Button;

import java.util.Locale;
import java.util.function.IntConsumer;

import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/**
 * Floating gun ammunition configuration.
 */
public final class FloatingGunConfigurationPanel extends WeaponConfigurationPanel {
    /**
     * Parallel with effectFrames: index i holds the button and frame for GunAmmunition ordinal i +
     * 1, so ordinal 0 never gets a button.
     */
    private final Button[] effects = new Button[4];
    private final UIElement[] effectFrames = new UIElement[4];
    private final UIElement medical = new UIElement();

    /**
     * @param select Called with the ammunition ordinal after the ammunition button itself is pressed.
     */
    public FloatingGunConfigurationPanel(IntConsumer select) {
        addClass("platform-floating-gun-configuration");
        // Build nested, non-interactive circuit frames as the bottom layer.
        var circuitLayer = new UIElement();
        circuitLayer.addClass("platform-gun-circuit-layer");
        circuitLayer.setAllowHitTest(false);
        for (var part : new String[] { "outer", "inner" }) {
            var frame = new UIElement();
            frame.addClass("platform-gun-frame");
            frame.addClass("platform-gun-frame-" + part);
            frame.setAllowHitTest(false);
            circuitLayer.addChild(frame);
        }

        var circuit = new UIElement();
        circuit.addClass("platform-gun-circuit");
        circuit.setAllowHitTest(false);
        circuitLayer.addChild(circuit);
        var previewFrame = new UIElement();
        previewFrame.addClass("platform-gun-preview-frame");
        previewFrame.setAllowHitTest(false);
        circuitLayer.addChild(previewFrame);
        // Inserting at index 0 instead of appending puts the layer ahead of the preview the base
        // constructor already added.
        addChildAt(circuitLayer, 0);
        for (var index = 0; index < effects.length; index++) {
            // The offset maps indexes 0 to 3 onto ordinals 1 to 4; GunAmmunition needs at least
            // five constants or values()[id] throws ArrayIndexOutOfBoundsException.
            var id = index + 1;
            var effect = GunAmmunition.values()[id];
            var effectFrame = effectFrames[index] = new UIElement();
            effectFrame.addClass("platform-ammunition-frame");
            // Even indexes go left and odd go right, while indexes 0 and 1 go top and 2 and 3 go
            // bottom; for example, index 2 is bottom-left.
            effectFrame.addClass(index % 2 == 0 ? "platform-ammunition-frame-left" : "platform-ammunition-frame-right");
            effectFrame.addClass(index < 2 ? "platform-ammunition-frame-top" : "platform-ammunition-frame-bottom");
            effectFrame.setAllowHitTest(false);
            for (var axis : new String[] { "horizontal", "vertical" }) {
                var joint = new UIElement();
                joint.addClass("platform-ammunition-joint");
                joint.addClass("platform-ammunition-joint-" + axis);
                joint.setAllowHitTest(false);
                effectFrame.addChild(joint);
            }
            circuitLayer.addChild(effectFrame);

            var button = effects[index] = new Button();
            button.noText();
            // The key uses the lowercased constant name with Locale.ROOT, so the player's locale
            // cannot alter the letters of the key.
            button.style(style -> style.tooltips(Component.translatable(
                "gui.data_energistics.weapon_platform.ammunition." + effect.name().toLowerCase(Locale.ROOT))));
            button.addClass("platform-ammunition");
            button.addClass(index % 2 == 0 ? "platform-ammunition-left" : "platform-ammunition-right");
            button.addClass(index < 2 ? "platform-ammunition-top" : "platform-ammunition-bottom");
            var icon = new UIElement();
            icon.setAllowHitTest(false);
            icon.style(style -> style.backgroundTexture(new ItemStackTexture(effect.key.wrapForDisplayOrFilter())));
            icon.addClass("platform-ammunition-icon");
            button.addChild(icon);
            // Captures id, not index, so the callback receives the ammunition ordinal; index 0
            // sends 1.
            button.setOnClick(event -> select.accept(id));
            addChild(button);
        }

        // A plain element rather than a button, so it has no click handler; it always shows the
        // BINARY ammunition item.
        medical.style(style -> style
            .backgroundTexture(new ItemStackTexture(GunAmmunition.BINARY.key.wrapForDisplayOrFilter()))
            .tooltips(Component.translatable("gui.data_energistics.weapon_platform.medical_ammunition")));
        medical.addClass("platform-medical-ammunition");
        addChild(medical);
    }

    @Override
    public void bind(@Nullable GunSnapshot gun) {
        super.bind(gun);
        // Healing is true only for a non-null gun whose form is MEDICAL.
        var healing = gun != null && GunForm.of(gun.item()) == GunForm.MEDICAL;
        for (var index = 0; index < effects.length; index++) {
            // The same for every index: a null gun or healing mode hides all four buttons.
            var available = gun != null && !healing;
            effects[index].setDisplay(available);
            // Keep the decorative frame visible behind the fixed binary display in healing mode.
            effectFrames[index].setDisplay(available || healing && index == 0);
            // With ammunition ordinal 3, index 2 gets "selected" and the rest lose it; ordinal 0
            // leaves none selected. Hidden buttons are still marked, so the class stays correct
            // when they reappear.
            if (gun != null && gun.settings().ammunition().ordinal() == index + 1) {
                effects[index].addClass("selected");
            } else {
                effects[index].removeClass("selected");
            }
        }
        // Shown only in healing mode, which replaces the four hidden buttons.
        medical.setDisplay(healing);
    }
}
