/*
 * Builds the ore-scanning controls: an enable toggle, a scan-radius field, a list of filter rows
 * and an add button, each sending an RPC from the client. bind enables them only when the chip has
 * the prospecting research. It rebuilds the filter rows only when the snapshot's filter set
 * differs from the one last shown.
 */
package com.cyledex.data_energistics.common.weapon.platform.ui;

import com.cyledex.data_energistics.common.research.item.ItemResearchUpgrades;
import com.cyledex.data_energistics.common.weapon.platform.model.PlatformAbility;
import com.cyledex.data_energistics.common.weapon.platform.prospecting.ProspectingFilters;
import com.cyledex.data_energistics.common.weapon.platform.protocol.PlatformSnapshot;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Button;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextField;
import com.lowdragmc.lowdraglib2.networking.rpc.RPCPacketDistributor;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;

/** Ore scanning controls for the weapon platform chip. */
final class PlatformProspectingPanel extends UIElement {
    private final WeaponPlatformToggleRow enabled;
    private final TextField radius = new TextField();
    private final UIElement filters = new UIElement();
    private final Button add = new Button();
    private final Player player;
    @Nullable
    private ProspectingFilters displayed;

    PlatformProspectingPanel(Player player) {
        this.player = player;
        addClass("platform-shield-settings");
        enabled = new WeaponPlatformToggleRow(Component.translatable(
                "gui.data_energistics.weapon_platform.ability.prospecting"), value -> {
            // Sends request code 13 with the prospecting ability's ordinal; the switch value is
            // not included.
            if (player.level().isClientSide) RPCPacketDistributor.rpcToServer(
                    "data_energistics:weapon_platform_request",
                    13,
                    0,
                    PlatformAbility.PROSPECTING.ordinal());
        });
        enabled.addClass("platform-category-option");

        var radiusLabel = new Label();
        radiusLabel.setValue(Component.translatable(
                "gui.data_energistics.weapon_platform.scan_radius"));
        radiusLabel.addClasses("platform-label", "platform-shield-status");
        radius.addClasses("platform-editor-input", "platform-shield-color");
        radius.addEventListener("keyDown", event -> {
            if (radius.isActive() && (event.keyCode == 257 || event.keyCode == 335)) {
                String text = radius.getValue();
                // Accepts one to three digits, and only 16 through 384 is sent with request code
                // 15. For example, "8" or "400" is dropped without a request.
                if (text.matches("[0-9]{1,3}")) {
                    int blocks = Integer.parseInt(text);
                    if (blocks >= 16 && blocks <= 384 && player.level().isClientSide) {
                        RPCPacketDistributor.rpcToServer(
                                "data_energistics:weapon_platform_request",
                                15,
                                0,
                                blocks);
                    }
                }
                // The key event is stopped whether or not the radius was accepted.
                event.stopPropagation();
            }
        });

        filters.addClass("platform-prospecting-filters");
        add.setText(Component.translatable("gui.data_energistics.weapon_platform.prospecting_add"));
        add.addClasses("platform-action", "platform-category-option");
        // The add request always carries 0, 0 and an empty string; the server decides what the new
        // filter contains.
        add.setOnClick(event -> {
            if (player.level().isClientSide) RPCPacketDistributor.rpcToServer(
                    "data_energistics:weapon_platform_ore_filter",
                    0,
                    0,
                    "");
        });
        addChildren(enabled, radiusLabel, radius, filters, add);
    }

    void bind(PlatformSnapshot snapshot) {
        boolean researched = ItemResearchUpgrades.of(snapshot.chip()).ids()
                .contains(PlatformAbility.PROSPECTING.research);
        enabled.setActive(researched);
        enabled.toggle.setOn(snapshot.systems().settings().enabled(PlatformAbility.PROSPECTING), false);
        radius.setActive(researched);
        // Skipped while focused so an incoming snapshot does not replace text being edited.
        if (!radius.isFocused()) {
            radius.setValue(Integer.toString(snapshot.systems().settings().scanRadius()), false);
        }
        var selected = snapshot.systems().prospecting();
        // Rows are recreated only when the filter set compares unequal, which keeps rows and their
        // state across repeated binds of the same data.
        if (!selected.equals(displayed)) {
            displayed = selected;
            filters.clearAllChildren();
            for (int index = 0; index < selected.entries().size(); index++) {
                // Each row receives its list index, so rows are rebuilt whenever entries are
                // added, removed or reordered.
                filters.addChild(new ProspectingFilterRow(player, index, selected.entries().get(index)));
            }
        }
        // The cast holds because the filters element only ever receives ProspectingFilterRow
        // children.
        for (var row : filters.getChildren()) ((ProspectingFilterRow) row).available(researched);
        // Adding is blocked once there are 64 filters.
        add.setActive(researched && selected.entries().size() < 64);
    }
}
