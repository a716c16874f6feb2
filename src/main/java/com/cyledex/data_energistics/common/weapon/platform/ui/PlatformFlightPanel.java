/*
 * Builds the flight controls: an on/off toggle, a permanent-flight toggle and a maximum-speed text
 * field, each sending a weapon_platform_request RPC from the client. bind makes all three usable
 * only when the chip has the flight research, and copies the server settings back into them.
 */
package com.cyledex.data_energistics.common.weapon.platform.ui;

import com.cyledex.data_energistics.common.research.item.ItemResearchUpgrades;
import com.cyledex.data_energistics.common.weapon.platform.model.PlatformAbility;
import com.cyledex.data_energistics.common.weapon.platform.protocol.PlatformSnapshot;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextField;
import com.lowdragmc.lowdraglib2.networking.rpc.RPCPacketDistributor;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/** Flight controls for the weapon platform chip. */
final class PlatformFlightPanel extends UIElement {
    private final TextField maximum = new TextField();
    private final WeaponPlatformToggleRow enabled;
    private final WeaponPlatformToggleRow permanent;

    PlatformFlightPanel(Player player) {
        addClass("platform-shield-settings");
        enabled = new WeaponPlatformToggleRow(Component.translatable(
                "gui.data_energistics.weapon_platform.ability.flight"), value -> {
            // Sends request code 13 with the flight ability's ordinal; the switch value itself is
            // not included.
            if (player.level().isClientSide) RPCPacketDistributor.rpcToServer(
                    "data_energistics:weapon_platform_request",
                    13,
                    0,
                    PlatformAbility.FLIGHT.ordinal());
        });
        enabled.addClass("platform-category-option");
        permanent = new WeaponPlatformToggleRow(Component.translatable(
                "gui.data_energistics.weapon_platform.permanent_flight"), value -> {
            // Request code 20 carries the new switch state as 1 or 0.
            if (player.level().isClientSide) RPCPacketDistributor.rpcToServer(
                    "data_energistics:weapon_platform_request",
                    20,
                    0,
                    value ? 1 : 0);
        });
        permanent.addClass("platform-category-option");
        var label = new Label();
        label.setValue(Component.translatable(
                "gui.data_energistics.weapon_platform.maximum_flight_speed"));
        label.addClasses("platform-label", "platform-shield-status");
        maximum.addClasses("platform-editor-input", "platform-shield-color");
        maximum.addEventListener("keyDown", event -> {
            // Reacts to either of the two submit key codes, and only while the field is active.
            if (maximum.isActive() && (event.keyCode == 257 || event.keyCode == 335)) {
                String text = maximum.getValue();
                // Accepts up to three digits and up to two decimals. Anything outside 5.6 to 100
                // is dropped without feedback. Valid input is sent as hundredths, for example
                // "12.5" becomes 1250.
                if (text.matches("[0-9]{1,3}(\\.[0-9]{1,2})?")) {
                    double blocks = Double.parseDouble(text);
                    if (blocks >= 5.6D && blocks <= 100.0D && player.level().isClientSide) {
                        RPCPacketDistributor.rpcToServer(
                                "data_energistics:weapon_platform_request",
                                19,
                                0,
                                (int) Math.round(blocks * 100.0D));
                    }
                }
                // Stops the key event for both valid and rejected input.
                event.stopPropagation();
            }
        });
        addChildren(enabled, permanent, label, maximum);
    }

    void bind(PlatformSnapshot snapshot) {
        boolean researched = ItemResearchUpgrades.of(snapshot.chip()).ids()
                .contains(PlatformAbility.FLIGHT.research);
        enabled.setActive(researched);
        enabled.toggle.setOn(snapshot.systems().settings().enabled(PlatformAbility.FLIGHT), false);
        permanent.setActive(researched);
        permanent.toggle.setOn(snapshot.systems().settings().permanentFlight(), false);
        maximum.setActive(researched);
        // Leaves a focused field alone so a snapshot arriving mid-edit does not overwrite what the
        // user is typing.
        if (!maximum.isFocused()) {
            // Shows the stored speed times 20 with two decimals, for example 0.5 displays as
            // "10.00".
            maximum.setValue(String.format(Locale.ROOT, "%.2f",
                    snapshot.systems().settings().maximumFlightSpeed() * 20.0F), false);
        }
    }
}
