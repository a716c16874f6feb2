/*
 * Shows a shield enable toggle and a status label with the current charge and capacity. The toggle
 * sends an RPC from the client, and bind refreshes both from the server snapshot, enabling the
 * toggle only when the chip has the shield research.
 */
package com.cyledex.data_energistics.common.weapon.platform.ui;

import com.cyledex.data_energistics.common.research.item.ItemResearchUpgrades;
import com.cyledex.data_energistics.common.weapon.platform.model.PlatformAbility;
import com.cyledex.data_energistics.common.weapon.platform.protocol.PlatformSnapshot;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;
import com.lowdragmc.lowdraglib2.networking.rpc.RPCPacketDistributor;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/** Shield controls for the weapon platform chip. */
final class PlatformShieldPanel extends UIElement {
    private final WeaponPlatformToggleRow enabled;
    private final Label status = new Label();

    PlatformShieldPanel(Player player) {
        addClass("platform-shield-settings");
        enabled = new WeaponPlatformToggleRow(Component.translatable(
                "gui.data_energistics.weapon_platform.ability.shield"), value -> {
            // Sends request code 13 with the shield ability's ordinal; the switch value itself is
            // not sent.
            if (player.level().isClientSide) RPCPacketDistributor.rpcToServer(
                    "data_energistics:weapon_platform_request",
                    13,
                    0,
                    PlatformAbility.SHIELD.ordinal());
        });
        enabled.addClass("platform-category-option");
        status.addClass("platform-label");
        status.addClass("platform-shield-status");
        addChildren(enabled, status);
    }

    void bind(PlatformSnapshot snapshot) {
        boolean researched = ItemResearchUpgrades.of(snapshot.chip()).ids()
                .contains(PlatformAbility.SHIELD.research);
        enabled.setActive(researched);
        enabled.toggle.setOn(snapshot.systems().settings().enabled(PlatformAbility.SHIELD), false);
        var shield = snapshot.systems().shield();
        // The charge comes from the shield state and the capacity from the shield upgrades; both
        // are passed as arguments to the translated text.
        status.setValue(Component.translatable(
                "gui.data_energistics.weapon_platform.shield_charge",
                shield.charge(),
                snapshot.systems().shieldUpgrades().capacity()));
    }
}
