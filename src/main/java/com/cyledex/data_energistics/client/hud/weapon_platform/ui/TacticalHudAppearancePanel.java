/*
 * An editor panel for HUD appearance that switches between per-module style settings and the
 * platform shield's appearance. Module styles are read and written locally through
 * TacticalHudPreferences. Shield changes are sent to the server as RPC calls with an index (0
 * color, 1 border color, 2 border width, 3 reset, 4 display mode). The fields module, channel and
 * shieldSelected hold the editing state, and refresh() pushes the stored values back into the
 * controls. A tick listener calls refresh() whenever the preferences revision, the snapshot's
 * shield appearance or the shield unlock changes, so shield edits appear only once the server's
 * snapshot reflects them.
 */
package com.cyledex.data_energistics.client.hud.weapon_platform.ui;

import com.cyledex.data_energistics.client.hud.weapon_platform.preferences.HudModuleStyle;
import com.cyledex.data_energistics.client.hud.weapon_platform.preferences.TacticalHudPreferences;
import com.cyledex.data_energistics.client.weapon.platform.PlatformClientState;
import com.cyledex.data_energistics.common.research.item.ItemResearchUpgrades;
import com.cyledex.data_energistics.common.weapon.platform.model.HudModule;
import com.cyledex.data_energistics.common.weapon.platform.model.PlatformAbility;
import com.cyledex.data_energistics.common.weapon.platform.shield.ShieldAppearance;
import com.cyledex.data_energistics.common.weapon.platform.ui.WeaponPlatformToggleRow;
import com.lowdragmc.lowdraglib2.configurator.ui.NumberConfigurator;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Button;
import com.lowdragmc.lowdraglib2.gui.ui.elements.ColorSelector;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextField;
import com.lowdragmc.lowdraglib2.networking.rpc.RPCPacketDistributor;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import java.util.EnumMap;
import java.util.Locale;

import net.minecraft.network.chat.Component;

public final class TacticalHudAppearancePanel extends UIElement {
    public static final int WIDTH = 376, HEIGHT = 340;
    /**
     * The first three channels edit a module style and the last two edit the shield. refresh()
     * shows only the group that matches shieldSelected.
     */
    private enum ColorChannel { BACKGROUND, TEXT_COLOR, BORDER_COLOR, SHIELD_COLOR, SHIELD_BORDER_COLOR}
    private final Label moduleName = new Label();
    /**
     * One navigation button per HUD module, keyed in enum order. Only the current module gets the
     * selected class.
     */
    private final EnumMap<HudModule, Button> modules = new EnumMap<>(HudModule.class);
    private final Button shield = new Button();
    /**
     * Position and scale rows, hidden while the shield is selected. Border width and opacity are
     * not in this list and stay visible.
     */
    private final ObjectList<UIElement> moduleControls = new ObjectArrayList<>();
    private final WeaponPlatformToggleRow relations;
    private final EnumMap<ColorChannel, Button> channels = new EnumMap<>(ColorChannel.class);
    private final ColorSelector color = new ColorSelector();
    private HudModule module = HudModule.WEAPONS;
    private ColorChannel channel = ColorChannel.BACKGROUND;
    /**
     * Preferences revision seen at the last refresh. The tick listener compares against it to
     * detect changes.
     */
    private long revision = -1;
    private ShieldAppearance shieldAppearance = ShieldAppearance.DEFAULT;
    private final Button shieldDisplay = new Button();
    /**
     * shieldUnlocked caches whether the chip's research includes the shield ability.
     * shieldSelected is forced back to false by refresh() when that unlock is missing.
     */
    private boolean shieldUnlocked, shieldSelected;
    
    public TacticalHudAppearancePanel(Runnable close) {
        addClass("platform-hud-editor");
        label("appearance", "platform-editor-title");
        UIElement navigation = new UIElement();
        navigation.addClass("platform-editor-navigation");
        for (HudModule entry : HudModule.values()) {
            Button button = new Button();
            button.addClass("platform-action").addClass("platform-editor-module");
            button.setText(Component.translatable("hud.data_energistics.weapon_platform.module." + entry.name().toLowerCase(Locale.ROOT)));
            button.setOnClick(e -> {
                module = entry;
                // Leaving shield mode resets the channel to BACKGROUND, because the shield
                // channels have no module style value. A module channel is kept when switching
                // between modules.
                if (shieldSelected) channel = ColorChannel.BACKGROUND;
                shieldSelected = false;
                refresh();
            });
            modules.put(entry, button);
            navigation.addChild(button);
        }
        shield.addClasses("platform-action", "platform-editor-module");
        shield.setText(Component.translatable("hud.data_energistics.weapon_platform.module.shield"));
        shield.setOnClick(e -> {
            shieldSelected = true;
            // The shield button is deactivated while the shield is locked, and refresh() also
            // drops shield mode in that case.
            channel = ColorChannel.SHIELD_COLOR;
            refresh();
        });
        navigation.addChild(shield);
        addChild(navigation);
        label("drag_hint", "platform-editor-hint");
        moduleName.addClass("platform-label").addClass("platform-editor-module-name").setAllowHitTest(false);
        addChild(moduleName);
        // Positions are stored as fractions and edited as percentages. A stored x of 0.25 shows as
        // 25, and each wheel step of 0.5 moves by 0.005.
        moduleControls.add(number("position_x", "platform-editor-position-x",
                new NumberConfigurator("",
                        () -> TacticalHudPreferences.get(module).x() * 100,
                        value -> TacticalHudPreferences.set(module,
                                TacticalHudPreferences.get(module).toBuilder().x(value.doubleValue() / 100d).build()),
                        0d, true).setRange(0, 100).setWheel(.5d)));
        moduleControls.add(number("position_y", "platform-editor-position-y",
                new NumberConfigurator("",
                        () -> TacticalHudPreferences.get(module).y() * 100,
                        value -> TacticalHudPreferences.set(module,
                                TacticalHudPreferences.get(module).toBuilder().y(value.doubleValue() / 100d).build()),
                        0d, true).setRange(0, 100).setWheel(.5d)));
        // Scale is stored as a multiplier and edited as a percentage from 50 to 200, so 150 stores
        // 1.5.
        moduleControls.add(number("scale", "platform-editor-scale",
                new NumberConfigurator("",
                        () -> TacticalHudPreferences.get(module).scale() * 100,
                        value -> TacticalHudPreferences.set(module,
                                TacticalHudPreferences.get(module).toBuilder().scale(value.floatValue() / 100).build()),
                        100f, true)
                        .setRange(50, 200).setWheel(1)));
        UIElement colorChannels = new UIElement();
        colorChannels.addClass("platform-editor-channels");
        for (ColorChannel entry : ColorChannel.values()) {
            Button button = new Button();
            button.addClass("platform-action").addClass("platform-editor-channel");
            if (entry == ColorChannel.SHIELD_COLOR || entry == ColorChannel.SHIELD_BORDER_COLOR)
                button.addClass("platform-editor-shield-channel");
            button.setText(Component.translatable("hud.data_energistics.weapon_platform." + entry.name().toLowerCase(Locale.ROOT)));
            button.setOnClick(e -> {
                channel = entry;
                refresh();
            });
            channels.put(entry, button);
            colorChannels.addChild(button);
        }
        addChild(colorChannels);
        color.addClass("platform-editor-color");
        color.colorPreview.addClass("platform-editor-preview");
        color.colorSlider.addClass("platform-editor-slider");
        color.alphaSlider.addClass("platform-editor-slider").style(s -> s.tooltips(Component.translatable("hud.data_energistics.weapon_platform.opacity")));
        color.hsbButton.setDisplay(false);
        // Only the first child of the color text container stays visible.
        for (int i = 1; i < color.textContainer.getChildren().size(); i++) color.textContainer.getChildren().get(i).setDisplay(false);
        // In shield mode the picked color goes to the server, as index 0 for SHIELD_COLOR and 1
        // for SHIELD_BORDER_COLOR. Otherwise it updates the current module style.
        color.setOnColorChangeListener(value -> {
            if (shieldSelected){
                RPCPacketDistributor.rpcToServer("data_energistics:weapon_platform_shield_appearance",
                        channel == ColorChannel.SHIELD_COLOR ? 0 : 1,value);

            }else {
                HudModuleStyle.HudModuleStyleBuilder style = TacticalHudPreferences.get(module).toBuilder();
                switch (channel) {
                    case BACKGROUND -> style.background(value);
                    case TEXT_COLOR -> style.textColor(value);
                    // Choosing a border color also turns relation colors off for that module. The
                    // switch has no shield cases because shield mode never reaches this branch.
                    case BORDER_COLOR -> style.borderColor(value).relationColors(false);
                }
                TacticalHudPreferences.set(module, style.build());
            }

        });
        theme(color);
        addChild(color);
        label("outline", "platform-editor-outline-title");
        // Border width runs from 0 to 4 in whole steps. It reads from the cached shield appearance
        // or the module style, whichever is being edited.
        number("border_width", "platform-editor-border-width",
                new NumberConfigurator("",
                        () -> shieldSelected? shieldAppearance.borderWidth(): TacticalHudPreferences.get(module).borderWidth(),
                        value -> {
                            // Shield border width is sent as RPC index 2.
                            if (shieldSelected)RPCPacketDistributor.rpcToServer("data_energistics:weapon_platform_shield_appearance",2,value.intValue());
                            else TacticalHudPreferences.set(module, TacticalHudPreferences.get(module).toBuilder().borderWidth(value.intValue()).build());
                        },
                        0, true).setRange(0, 4).setWheel(1));
        // Relation colors can be toggled only for TARGETS. refresh() hides this row for other
        // modules and in shield mode.
        relations = new WeaponPlatformToggleRow(Component.translatable("hud.data_energistics.weapon_platform.relation_colors"),
                on -> TacticalHudPreferences.set(module, TacticalHudPreferences.get(module).toBuilder().relationColors(on).build()));
        relations.addClass("platform-editor-option").addClass("platform-editor-relations");
        addChild(relations);
        // Opacity maps the color's top alpha byte to 0–100 while keeping the RGB bits. An alpha of
        // 128 reads as about 50.2, and entering 50 writes round(127.5) = 128.
        number("opacity", "platform-editor-opacity",
                new NumberConfigurator("", () -> (color.getColor() >>> 24) * 100f / 255f,
                        value -> color.setColor(color.getColor() & 0xFFFFFF | Math.round(value.floatValue() * 255f / 100f) << 24),
                        100f, true).setRange(0, 100).setWheel(1));
        shieldDisplay.addClasses("platform-action","platform-editor-shield-display");
        // Left click moves to the next display mode and wraps around. With three modes, ordinal 2
        // goes to 0.
        shieldDisplay.setOnClick(e ->
                RPCPacketDistributor.rpcToServer("data_energistics:weapon_platform_shield_appearance",
                        4, (shieldAppearance.display().ordinal() + 1) % ShieldAppearance.Display.values().length)
        );
        // Right click cycles the display mode backwards
        shieldDisplay.addEventListener("mouseDown", s->{
            // Only mouse button 1 is handled here. floorMod keeps the backwards step non-negative,
            // so with three modes ordinal 0 goes to 2.
            if(s.button!=1)return;
            RPCPacketDistributor.rpcToServer("data_energistics:weapon_platform_shield_appearance",
                    4, Math.floorMod(shieldAppearance.display().ordinal() - 1,ShieldAppearance.Display.values().length));
            s.stopPropagation();
        });
        addChild(shieldDisplay);
        // In shield mode, reset is sent as RPC index 3. Otherwise the current module's appearance
        // is reset locally.
        button("hud.data_energistics.weapon_platform.reset", "platform-editor-reset",
               () -> {if(shieldSelected) RPCPacketDistributor.rpcToServer("data_energistics:weapon_platform_shield_appearance",3,0);
               else TacticalHudPreferences.resetAppearance(module);});
        button("gui.done", "platform-editor-done", close);
        // Polled every tick, so server-side shield changes, research unlocks and preference edits
        // made elsewhere all reach the controls.
        addEventListener("tick", s -> {
            if (revision != TacticalHudPreferences.revision() || !shieldAppearance.equals(PlatformClientState.snapshot.systems().shieldAppearance())
            || shieldUnlocked!=ItemResearchUpgrades.of(PlatformClientState.snapshot.chip()).ids().contains(PlatformAbility.SHIELD.research)) refresh();
        });
        // The initial refresh syncs every control with the stored values before the panel is first
        // shown.
        refresh();
    }
    
    private void refresh() {
        // The revision, shield appearance and unlock state are cached first, so the tick listener
        // sees no change until the next real update.
        revision = TacticalHudPreferences.revision();
        shieldAppearance = PlatformClientState.snapshot.systems().shieldAppearance();
        shieldUnlocked = ItemResearchUpgrades.of(PlatformClientState.snapshot.chip()).ids().contains(PlatformAbility.SHIELD.research);
        shield.setActive(shieldUnlocked);
        // This check runs before the shield styling below, so a lost unlock puts the panel back in
        // module mode with the BACKGROUND channel.
        if(!shieldUnlocked && shieldSelected){
            shieldSelected=false;
            channel=ColorChannel.BACKGROUND;
        }
        if(shieldSelected){
            shield.addClass("selected");
            addClass("platform-shield-appearance");
        }else {
            shield.removeClass("selected");
            removeClass("platform-shield-appearance");
        }
        for (UIElement control : moduleControls) control.setDisplay(!shieldSelected);
        HudModuleStyle style = TacticalHudPreferences.get(module);
        moduleName.setValue(Component.translatable("hud.data_energistics.weapon_platform.module." + (shieldSelected ? "shield" : module.name().toLowerCase(Locale.ROOT))));
        for (var entry : modules.entrySet()) {
            if (!shieldSelected && entry.getKey() == module)entry.getValue().addClass("selected");
            else entry.getValue().removeClass("selected");
        }
        relations.setDisplay(!shieldSelected && module == HudModule.TARGETS);
        shieldDisplay.setDisplay(shieldSelected);
        shieldDisplay.setText(Component.translatable("hud.data_energistics.weapon_platform.shield_display."+shieldAppearance.display().getSerializedName()));
        relations.toggle.setOn(style.relationColors(), false);
        // The picker shows the current channel's value from either the module style or the cached
        // shield appearance.
        color.setColor(switch (channel) {
            case BACKGROUND -> style.background();
            case TEXT_COLOR -> style.textColor();
            case BORDER_COLOR -> style.borderColor();
            case SHIELD_COLOR -> shieldAppearance.color();
            case SHIELD_BORDER_COLOR -> shieldAppearance.borderColor();
        }, false);
        for (var entry: channels.entrySet()){
            // A channel button is shown when its shield-ness matches the mode: three buttons in
            // module mode, two in shield mode.
            entry.getValue().setDisplay(shieldSelected==(entry.getKey()==ColorChannel.SHIELD_COLOR||entry.getKey()==ColorChannel.SHIELD_BORDER_COLOR));
            if (entry.getKey() == channel) entry.getValue().addClass("selected");
            else entry.getValue().removeClass("selected");
        }
    }
    
    /**
     * Builds a labelled row for a number input, themes the input, adds the row to the panel and
     * returns it so callers can hide it later.
     */
    private UIElement number(String key, String styleClass, NumberConfigurator input) {
        UIElement field = new UIElement();
        field.addClass("platform-editor-number").addClass(styleClass);
        Label name = new Label();
        name.setValue(Component.translatable("hud.data_energistics.weapon_platform." + key));
        name.setAllowHitTest(false);
        name.addClass("platform-label").addClass("platform-editor-number-name");
        input.addClass("platform-editor-number-input");
        theme(input);
        field.addChildren(name, input);
        addChild(field);
        return field;
    }
    
    /**
     * Adds a themed button whose click runs the given action. The key is used as a full
     * translation key.
     */
    private void button(String key, String styleClass, Runnable action) {
        Button button = new Button();
        button.setText(Component.translatable(key));
        button.addClass("platform-action").addClass(styleClass);
        button.setOnClick(e -> action.run());
        addChild(button);
    }
    
    /**
     * Adds a non-interactive label whose key is placed under the weapon platform translation
     * prefix.
     */
    private void label(String key, String styleClass) {
        Label label = new Label();
        label.addClass("platform-label").addClass(styleClass);
        label.setValue(Component.translatable("hud.data_energistics.weapon_platform." + key));
        label.setAllowHitTest(false);
        addChild(label);
    }
    
    /**
     * Recursively adds styling classes by element type, including to nested children such as the
     * color selector's and number input's parts.
     */
    private static void theme(UIElement element) {
        if (element instanceof Label) element.addClass("platform-editor-label");
        if (element instanceof Button) element.addClass("platform-action");
        if (element instanceof TextField) element.addClass("platform-editor-input");
        for (UIElement child : element.getChildren()) theme(child);
    }
}
