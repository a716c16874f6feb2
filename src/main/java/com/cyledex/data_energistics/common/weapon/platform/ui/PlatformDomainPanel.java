/*
 * Gives the controls for the stasis domain: a button that sends the activate request, a toggle
 * between expanded and normal size, and a label with remaining time and cooldown. Clicks go to the
 * server as requests. bind refreshes each control's availability and state from the platform
 * snapshot and the chip's research list.
 */
package com.cyledex.data_energistics.common.weapon.platform.ui;

import com.cyledex.data_energistics.common.research.item.ItemResearchUpgrades;
import com.cyledex.data_energistics.common.weapon.platform.domain.StasisDomainSavedData;
import com.cyledex.data_energistics.common.weapon.platform.model.PlatformAbility;
import com.cyledex.data_energistics.common.weapon.platform.protocol.PlatformSnapshot;
import com.cyledex.data_energistics.common.weapon.platform.protocol.PlatformSystemsSnapshot;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Button;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;
import com.lowdragmc.lowdraglib2.networking.rpc.RPCPacketDistributor;

import it.unimi.dsi.fastutil.objects.ObjectList;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

final class PlatformDomainPanel extends UIElement {
    private final Button activate = new Button();
    private final WeaponPlatformToggleRow size;
    private final Label status = new Label();

    PlatformDomainPanel(Player player) {
        addClass("platform-shield-settings");
        activate.addClasses("platform-action", "platform-category-option");
        activate.setText(Component.translatable("gui.data_energistics.weapon_platform.domain_toggle"));
        // The same operation 17 is sent whether or not a domain is running.
        activate.setOnClick(event -> { if (player.level().isClientSide) RPCPacketDistributor.rpcToServer("data_energistics:weapon_platform_request", 17, 0, 0); });
        size = new WeaponPlatformToggleRow(Component.translatable("gui.data_energistics.weapon_platform.domain_expanded"), on -> {
            // Expanded sends 5 and normal sends 3, the two chunk values bind expects. Any stored
            // value other than 5 shows the toggle as off.
            if (player.level().isClientSide) RPCPacketDistributor.rpcToServer("data_energistics:weapon_platform_request", 18, 0, on ? 5 : 3);
        });
        size.addClass("platform-category-option");
        status.addClasses("platform-label", "platform-shield-status");
        addChildren(activate, size, status);
    }

    void bind(PlatformSnapshot snapshot) {
        ObjectList<ResourceLocation> research = ItemResearchUpgrades.of(snapshot.chip()).ids();
        PlatformSystemsSnapshot systems = snapshot.systems();
        // The button stays usable while a domain is running (remaining > 0) so it can be pressed
        // again. Otherwise it waits for the cooldown to reach 0. For example, remaining 0 with
        // cooldown 40 leaves it inactive.
        activate.setActive(research.contains(PlatformAbility.DOMAIN.research) && (systems.domainRemaining() > 0 || systems.domainCooldown() == 0));
        // Size can be changed only with the expansion research.
        size.setActive(research.contains(StasisDomainSavedData.EXPANSION));
        size.toggle.setOn(systems.settings().domainChunks() == 5, false);
        // Both values are divided by 20 with integer truncation, so 59 shows as 2.
        status.setValue(Component.translatable("gui.data_energistics.weapon_platform.domain_status", systems.domainRemaining() / 20, systems.domainCooldown() / 20));
    }
}
