/*
 * Builds the platform configuration panel: a header with a title and a chip item slot bound to
 * inventory slot 8, then one row per PlatformSettingCategory with a switch and a gear button. The
 * constructor fixes the layout and wires the events, and bind is then called with each snapshot to
 * push state into it. Switch changes go to the server as data_energistics:weapon_platform_request
 * RPCs, while gear clicks stay on the client and hand the category to openCategory. The
 * constructor fills both maps for every enum constant, so bind can look up any category without
 * null checks.
 */
package com.cyledex.data_energistics.common.weapon.platform.ui;

import com.cyledex.data_energistics.api.gui.style.SharedBackpackStyles;
import com.cyledex.data_energistics.common.research.item.ItemResearchUpgrades;
import com.cyledex.data_energistics.common.weapon.platform.model.PlatformAbility;
import com.cyledex.data_energistics.common.weapon.platform.model.PlatformChipUpgrades;
import com.cyledex.data_energistics.common.weapon.platform.protocol.PlatformSnapshot;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Button;
import com.lowdragmc.lowdraglib2.gui.ui.elements.ItemSlot;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;
import com.lowdragmc.lowdraglib2.networking.rpc.RPCPacketDistributor;

import java.util.EnumMap;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import net.neoforged.neoforge.items.ItemHandlerCopySlot;

import org.jspecify.annotations.Nullable;

final class WeaponPlatformSettingsPanel extends UIElement {
    private final EnumMap<PlatformSettingCategory, WeaponPlatformSwitch> categories =
            new EnumMap<>(PlatformSettingCategory.class);
    private final EnumMap<PlatformSettingCategory, Button> gears =
            new EnumMap<>(PlatformSettingCategory.class);

    WeaponPlatformSettingsPanel(Player player, IItemHandlerModifiable inventory,
                                Consumer<PlatformSettingCategory> openCategory) {
        // Read once; RPCs and the gear callback fire only on the client side.
        boolean client = player.level().isClientSide;
        addClass("platform-settings");

        var header = new UIElement();
        header.addClass("platform-settings-header");
        header.addChild(label(new Label(), Component.translatable("gui.data_energistics.weapon_platform.platform_configuration"),
                "platform-settings-title"));
        var chip = new ItemSlot(new ItemHandlerCopySlot(inventory, 8, 0, 0));
        SharedBackpackStyles.standalone(chip);
        chip.addClass("platform-chip");
        chip.style(style -> style.tooltips(Component.translatable("gui.data_energistics.weapon_platform.chip")));
        header.addChild(chip);
        addChild(header);

        var body = new UIElement();
        body.addClass("platform-settings-body");
        var bodyShadow = new UIElement();
        bodyShadow.addClass("platform-settings-body-shadow");
        bodyShadow.setAllowHitTest(false);
        body.addChild(bodyShadow);

        var content = new UIElement();
        content.addClass("platform-settings-content");

        var entries = new UIElement();
        entries.addClass("platform-setting-categories");
        for (var category : PlatformSettingCategory.values()) {
            // The translation key comes from the lowercased enum name, using Locale.ROOT so the
            // key does not vary with the system locale. ATTACK becomes
            // gui.data_energistics.weapon_platform.category.attack.
            var name = Component.translatable("gui.data_energistics.weapon_platform.category." + category.name().toLowerCase(java.util.Locale.ROOT));
            var row = new UIElement();
            row.addClass("platform-category-entry");
            row.addChild(label(new Label(), name, "platform-category-entry-name"));

            var toggle = new WeaponPlatformSwitch();
            toggle.addClass("platform-category-entry-toggle");
            toggle.style(s -> s.tooltips(name));
            // Request operation for the toggle; -1 means the category has no toggle
            int operation = switch (category) {
                case HUD -> 9;
                case DEFENSE -> 7;
                case ATTACK -> 8;
                case MOBILITY, SUPPORT, PROSPECTING, EFFECTS -> -1;
            };
            // The new on value is not sent, only the operation code with two zero arguments. bind
            // later sets the switch from the snapshot values.
            toggle.setOnSwitchChanged(on -> {
                if (client) {
                    RPCPacketDistributor.rpcToServer("data_energistics:weapon_platform_request", operation, 0, 0);
                }
            });
            categories.put(category, toggle);
            // Categories with operation -1 keep their switch in the map but hidden, so bind can
            // still call setActive on it.
            toggle.setDisplay(operation >= 0);
            var gear = new Button();
            gear.noText();
            gear.addClass("platform-action");
            gear.addClass("platform-category-entry-gear");
            gear.style(style -> style.tooltips(name));
            // Gear clicks never reach the server; the callback decides what to open.
            gear.setOnClick(event -> {
                if (client) openCategory.accept(category);
            });
            var gearIcon = new UIElement();
            gearIcon.addClass("platform-category-entry-gear-icon");
            gearIcon.setAllowHitTest(false);
            gear.addChild(gearIcon);
            gears.put(category, gear);
            row.addChildren(toggle, gear);
            entries.addChild(row);
        }
        content.addChild(entries);
        body.addChild(content);
        addChild(body);
    }

    /**
     * Refreshes switch states and availability from a snapshot. selected marks the gear of the
     * open category, and null unmarks all gears.
     */
    void bind(PlatformSnapshot value, @Nullable PlatformSettingCategory selected) {
        var research = ItemResearchUpgrades.of(value.chip()).ids();
        categories.get(PlatformSettingCategory.HUD).setOn(value.hudEnabled(), false);
        categories.get(PlatformSettingCategory.ATTACK).setOn(value.attackEnabled(), false);
        // The DEFENSE switch shows friendlyProtection. The four hidden-switch categories get no on
        // state here.
        categories.get(PlatformSettingCategory.DEFENSE).setOn(value.friendlyProtection(), false);
        for (var category : PlatformSettingCategory.values()) {
            // A category is usable if any one of its abilities is researched on the chip; ATTACK
            // and DEFENSE are always usable, and HUD follows the snapshot's hud flag. For example,
            // a chip with only NIGHT_VISION research enables SUPPORT but leaves MOBILITY,
            // PROSPECTING and EFFECTS inactive.
            boolean available = switch (category) {
                case HUD -> value.hud();
                case ATTACK, DEFENSE -> true;
                case MOBILITY -> research.contains(PlatformAbility.FLIGHT.research)
                        || research.contains(PlatformAbility.MOVEMENT_PROTECTION.research)
                        || research.contains(PlatformAbility.NOCLIP.research);
                case SUPPORT -> research.contains(PlatformAbility.NIGHT_VISION.research)
                        || research.contains(PlatformAbility.SATIETY.research);
                case PROSPECTING -> research.contains(PlatformAbility.PROSPECTING.research);
                case EFFECTS -> research.contains(PlatformChipUpgrades.EFFECT_SUPPRESSION);
            };
            categories.get(category).setActive(available);
            var gear = gears.get(category);
            gear.setActive(available);
            // The selected class is set or removed on every bind, so moving the selection clears
            // the previous gear.
            if (selected == category) gear.addClass("selected");
            else gear.removeClass("selected");
        }
    }

    /**
     * Shared label setup; labels ignore hit testing so clicks pass to the element underneath, and
     * the label is returned for inline use.
     */
    private static Label label(Label label, Component text, String name) {
        label.setValue(text);
        label.setAllowHitTest(false);
        label.addClass("platform-label");
        label.addClass(name);
        return label;
    }
}
