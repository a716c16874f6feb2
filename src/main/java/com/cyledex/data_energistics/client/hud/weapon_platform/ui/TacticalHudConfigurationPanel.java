/*
 * Builds a scrollable settings panel with an appearance button and, for every HUD module, a
 * heading toggle followed by one toggle per display field of that module. A click never changes
 * the panel's state directly: each toggle sends the module ordinal, a field flag and the new state
 * to the server. The panel learns results through the client snapshot. A tick listener compares
 * the last settings it displayed with the snapshot's HUD settings and, when they differ, `refresh`
 * rewrites every toggle from the module visibility and the per-module field bitmasks.
 */
package com.cyledex.data_energistics.client.hud.weapon_platform.ui;

import com.cyledex.data_energistics.client.weapon.platform.PlatformClientState;
import com.cyledex.data_energistics.common.weapon.platform.model.HudModule;
import com.cyledex.data_energistics.common.weapon.platform.storage.PlatformHudSettings;
import com.cyledex.data_energistics.common.weapon.platform.ui.WeaponPlatformScrollView;
import com.cyledex.data_energistics.common.weapon.platform.ui.WeaponPlatformToggleRow;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Button;
import com.lowdragmc.lowdraglib2.networking.rpc.RPCPacketDistributor;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import java.util.EnumMap;
import java.util.Locale;

import net.minecraft.network.chat.Component;

public final class TacticalHudConfigurationPanel extends WeaponPlatformScrollView {
    /**
     * Heading rows keyed by module; the constructor fills one per `HudModule` constant, which
     * `refresh` relies on when it calls `get` without a null check.
     */
    private final EnumMap<HudModule, WeaponPlatformToggleRow> modules = new EnumMap<>(HudModule.class);
    /**
     * Field rows per module, in the order the switch below lists them.
     */
    private final EnumMap<HudModule, ObjectList<FieldToggle>> fields = new EnumMap<>(HudModule.class);
    /**
     * Settings last pushed into the toggles; the tick listener compares this with the snapshot to
     * decide whether a refresh is needed.
     */
    private PlatformHudSettings displayed = PlatformHudSettings.DEFAULT;

    public TacticalHudConfigurationPanel() {
        addClass("platform-category-scroll");
        var content = new UIElement();
        content.addClass("platform-category-content");
        var appearance = new Button();
        appearance.setText(Component.translatable("hud.data_energistics.weapon_platform.appearance"));
        appearance.addClass("platform-action");
        appearance.addClass("platform-hud-appearance-entry");
        appearance.setOnClick(v -> PlatformClientState.openAppearance());
        content.addChild(appearance);
        for (var module : HudModule.values()) {
            var group = new UIElement();
            group.addClass("platform-hud-module-group");
            var heading = createHeading(module);
            modules.put(module, heading);
            group.addChild(heading);
            var options = new UIElement();
            options.addClass("platform-hud-module-options");
            // Three decorative edge elements per options group; hit testing is off so they never
            // swallow clicks meant for the rows.
            for (var edge : new String[]{"vertical", "top", "bottom"}) {
                var element = new UIElement();
                element.addClass("platform-group-" + edge);
                element.setAllowHitTest(false);
                options.addChild(element);
            }
            // Field flags are only unique within one module, so NAME is 1 for both TARGETS and
            // ORES, and so is LASER for GUIDES. The switch expression has no default, so a new
            // `HudModule` constant fails to compile until it is given a field list here.
            ObjectList<DisplayField> moduleFields = switch (module) {
                case TARGETS -> ObjectList.of(DisplayField.NAME, DisplayField.DISTANCE, DisplayField.SPEED,
                        DisplayField.ALTITUDE, DisplayField.MOTION, DisplayField.HEALTH, DisplayField.BINARY, DisplayField.TARGET);
                case ORES -> ObjectList.of(DisplayField.NAME, DisplayField.DISTANCE);
                case COMPASS -> ObjectList.of(DisplayField.DIRECTIONS, DisplayField.BEARING, DisplayField.TICKS);
                case WEAPONS -> ObjectList.of(DisplayField.NAME, DisplayField.HEAT, DisplayField.AMMUNITION);
                case NETWORK -> ObjectList.of(DisplayField.CONNECTION, DisplayField.ENERGY, DisplayField.FLOW);
                case GUIDES -> ObjectList.of(DisplayField.LASER, DisplayField.TRAJECTORY, DisplayField.IMPACT);
            };
            var fieldRows = new ObjectArrayList<FieldToggle>();
            for (var field : moduleFields) {
                var row = createRow(module, field);
                fieldRows.add(new FieldToggle(field, row));
                options.addChild(row);
            }
            fields.put(module, fieldRows);
            group.addChild(options);
            content.addChild(group);
        }
        addScrollViewChild(content);
        // Fires for any change in the snapshot, including the server's echo of a click made in
        // this panel, which is how a clicked toggle ends up matching the stored state.
        addEventListener("tick", event -> {
            if (!displayed.equals(PlatformClientState.snapshot.systems().hud())) {
                refresh();
            }
        });
        // Initial sync, so the toggles match the snapshot before the first tick.
        refresh();
    }

    private WeaponPlatformToggleRow createHeading(HudModule module) {
        var heading = new WeaponPlatformToggleRow(Component.translatable("hud.data_energistics.weapon_platform.module." + module.name().toLowerCase(Locale.ROOT)),
                on -> RPCPacketDistributor.rpcToServer("data_energistics:weapon_platform_hud_settings", module.ordinal(), 0, on));
        heading.addClass("platform-hud-module-heading");
        var divider = new UIElement();
        divider.addClass("platform-hud-module-divider");
        divider.setAllowHitTest(false);
        heading.addChild(divider);
        return heading;
    }

    private WeaponPlatformToggleRow createRow(HudModule module, DisplayField field) {
        var row = new WeaponPlatformToggleRow(Component.translatable("hud.data_energistics.weapon_platform.field." + field.name().toLowerCase(Locale.ROOT)),
                on -> RPCPacketDistributor.rpcToServer("data_energistics:weapon_platform_hud_settings", module.ordinal(), field.flag, on));
        row.addClass("platform-category-option");
        row.addClass("platform-hud-field");
        return row;
    }

    private void refresh() {
        displayed = PlatformClientState.snapshot.systems().hud();
        for (var module : HudModule.values()) {
            modules.get(module).toggle.setOn(displayed.visible(module), false);
            for (var field : fields.get(module)) {
                // Reads the module's mask by ordinal and tests this field's bit; for example, a
                // TARGETS mask of 129 turns on NAME (1) and SPEED (128) and leaves the others off.
                field.row.toggle.setOn((displayed.fields().getInt(module.ordinal()) & field.field.flag) != 0, false);
            }
        }
    }

    /**
     * Each flag is a bit within its module's mask; TARGETS spreads its fields over bits 0 to 9,
     * not in declaration order.
     */
    private enum DisplayField {
        NAME(1), DISTANCE(2), SPEED(1 << 7), ALTITUDE(1 << 8), MOTION(1 << 9), HEALTH(1 << 2), BINARY(1 << 3),
        HEAT(1 << 4), AMMUNITION(1 << 5), TARGET(1 << 6), LASER(1), TRAJECTORY(2), IMPACT(4),
        DIRECTIONS(1), BEARING(2), TICKS(4), CONNECTION(1), ENERGY(2), FLOW(4);

        private final int flag;

        DisplayField(int flag) {
            this.flag = flag;
        }
    }

    /**
     * Pairs a field with its row so `refresh` can test the field's flag and set that row's toggle.
     */
    private record FieldToggle(DisplayField field, WeaponPlatformToggleRow row) {
    }
}
