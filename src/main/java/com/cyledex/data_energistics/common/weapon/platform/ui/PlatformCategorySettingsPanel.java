/*
 * Builds the scrollable settings page for one category, choosing its rows and sub-panels by
 * category. The column holds target or protection toggles first, then whichever of the shield,
 * flight, abilities, prospecting and domain panels apply, and on DEFENSE a reboot button. The
 * EFFECTS page instead puts its panel directly on this element and hides the scroll container.
 * bind passes one snapshot to every sub-panel that exists and then refreshes the reboot button and
 * the toggles.
 */
package com.cyledex.data_energistics.common.weapon.platform.ui;

import com.cyledex.data_energistics.common.research.item.ItemResearchUpgrades;
import com.cyledex.data_energistics.common.weapon.platform.model.PlatformChipUpgrades;
import com.cyledex.data_energistics.common.weapon.platform.protocol.PlatformSnapshot;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Button;
import com.lowdragmc.lowdraglib2.networking.rpc.RPCPacketDistributor;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;

final class PlatformCategorySettingsPanel extends WeaponPlatformScrollView {
    private final PlatformSettingCategory category;
    private final WeaponPlatformToggleRow[] rows;
    /**
     * Each sub-panel field stays null unless the category needs it, which is why bind checks each
     * one first.
     */
    private final @Nullable PlatformShieldPanel shield;
    private final @Nullable PlatformAbilitiesPanel abilities;
    private final @Nullable PlatformProspectingPanel prospecting;
    private final @Nullable PlatformDomainPanel domain;
    private final @Nullable PlatformFlightPanel flight;
    private final @Nullable PlatformEffectSettingsPanel effects;
    /**
     * Created for every category but added only on DEFENSE. bind still sets its active state in
     * all cases.
     */
    private final Button reboot = new Button();

    PlatformCategorySettingsPanel(Player player, PlatformSettingCategory category) {
        this.category = category;
        addClass("platform-category-scroll");
        UIElement content = new UIElement();
        content.addClass("platform-category-content");
        // The switch lists every constant without a default, so adding a category forces a choice
        // here. HUD is rejected because it has no page of this kind.
        String[] keys = switch (category) {
            case ATTACK -> new String[]{"targets.players", "targets.hostile", "targets.friendly", "targets.neutral", "targets.other"};
            case DEFENSE -> new String[]{"protection"};
            case MOBILITY, SUPPORT, PROSPECTING, EFFECTS -> new String[0];
            case HUD -> throw new IllegalArgumentException("HUD settings do not belong to a combat page");
        };
        rows = new WeaponPlatformToggleRow[keys.length];
        for (int i = 0; i < keys.length; i++) {
            // Row i sends bit i. On ATTACK that goes with operation 4 (for example, hostile at
            // index 1 sends 2). On DEFENSE the single protection row sends 1 with operation 7.
            int argument = 1 << i;
            WeaponPlatformToggleRow row = rows[i] = new WeaponPlatformToggleRow(
                    Component.translatable("gui.data_energistics.weapon_platform." + keys[i]),
                    on -> {
                        if (player.level().isClientSide) {
                            RPCPacketDistributor.rpcToServer("data_energistics:weapon_platform_request", category == PlatformSettingCategory.ATTACK ? 4 : 7, 0, argument);
                        }
                    }
            );
            row.addClass("platform-category-option");
            content.addChild(row);
        }
        // For EFFECTS the content column is never attached. The effects panel is added to this
        // element itself further down.
        if (category == PlatformSettingCategory.EFFECTS) {
            verticalContainer.setDisplay(false);
        } else {
            addScrollViewChild(content);
        }
        // The order of these addChild calls sets the display order in the column.
        shield = category == PlatformSettingCategory.DEFENSE ? new PlatformShieldPanel(player) : null;
        if (shield != null) content.addChild(shield);
        flight = category == PlatformSettingCategory.MOBILITY ? new PlatformFlightPanel(player) : null;
        if (flight != null) content.addChild(flight);
        abilities = category == PlatformSettingCategory.DEFENSE || category == PlatformSettingCategory.MOBILITY || category == PlatformSettingCategory.SUPPORT ? new PlatformAbilitiesPanel(player, category) : null;
        if (abilities != null) content.addChild(abilities);
        prospecting = category == PlatformSettingCategory.PROSPECTING ? new PlatformProspectingPanel(player) : null;
        if (prospecting != null) content.addChild(prospecting);
        effects = category == PlatformSettingCategory.EFFECTS ? new PlatformEffectSettingsPanel(player) : null;
        if (effects != null) addChild(effects);
        domain = category == PlatformSettingCategory.ATTACK ? new PlatformDomainPanel(player) : null;
        if (domain != null) content.addChild(domain);
        if (category == PlatformSettingCategory.DEFENSE) {
            reboot.setText(Component.translatable("effect.data_energistics.radix_reboot"));
            reboot.addClass("platform-action");
            reboot.addClass("platform-category-option");
            reboot.setOnClick(event -> {
                // Reboot is operation 12 with zero index and argument.
                if (player.level().isClientSide) RPCPacketDistributor.rpcToServer("data_energistics:weapon_platform_request", 12, 0, 0);
            });
            content.addChild(reboot);
        }
    }

    void bind(PlatformSnapshot snapshot) {
        if (shield != null) shield.bind(snapshot);
        if (abilities != null) abilities.bind(snapshot);
        if (prospecting != null) prospecting.bind(snapshot);
        if (effects != null) effects.bind(snapshot);
        if (domain != null) domain.bind(snapshot);
        if (flight != null) flight.bind(snapshot);
        // Clickable only when the chip has the reboot research and the cooldown is exactly 0.
        reboot.setActive(ItemResearchUpgrades.of(snapshot.chip()).ids().contains(PlatformChipUpgrades.REBOOT) && snapshot.systems().rebootCooldown() == 0);
        for (int i = 0; i < rows.length; i++) {
            // ATTACK reads bit i of the target mask, in the same order as the rows. DEFENSE's one
            // row shows friendly protection. Other categories have no rows, so the loop does
            // nothing.
            rows[i].toggle.setOn(category == PlatformSettingCategory.ATTACK ? (snapshot.targetMask() & (1 << i)) != 0 : snapshot.friendlyProtection(), false);
        }
    }
}
