/*
 * Builds one toggle per platform ability in a settings category and keeps them in an enum-keyed
 * map so bind can refresh each one. A click asks the server to act on that ability. Bind shows
 * each row's enabled state from the snapshot's settings and makes a row clickable only when the
 * chip's research list holds that ability's research id.
 */
package com.cyledex.data_energistics.common.weapon.platform.ui;

import com.cyledex.data_energistics.common.research.item.ItemResearchUpgrades;
import com.cyledex.data_energistics.common.weapon.platform.model.PlatformAbility;
import com.cyledex.data_energistics.common.weapon.platform.protocol.PlatformSnapshot;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.networking.rpc.RPCPacketDistributor;

import it.unimi.dsi.fastutil.objects.ObjectList;

import java.util.EnumMap;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

final class PlatformAbilitiesPanel extends UIElement {
    private final EnumMap<PlatformAbility, WeaponPlatformToggleRow> rows = new EnumMap<>(PlatformAbility.class);

    PlatformAbilitiesPanel(Player player, PlatformSettingCategory category) {
        addClass("platform-shield-settings");
        // DEFENSE, MOBILITY and SUPPORT each get a fixed ability list. Any other category gets an
        // empty array, which leaves the panel with no rows.
        PlatformAbility[] abilities = switch (category) {
            case DEFENSE -> new PlatformAbility[]{PlatformAbility.ARMOR, PlatformAbility.SUFFOCATION_PROTECTION, PlatformAbility.KEEP_INVENTORY};
            case MOBILITY -> new PlatformAbility[]{PlatformAbility.MOVEMENT_PROTECTION, PlatformAbility.NOCLIP};
            case SUPPORT -> new PlatformAbility[]{PlatformAbility.NIGHT_VISION, PlatformAbility.SATIETY};
            default -> new PlatformAbility[0];
        };
        for (PlatformAbility ability : abilities) {
            WeaponPlatformToggleRow row = new WeaponPlatformToggleRow(Component.translatable("gui.data_energistics.weapon_platform.ability." + ability.id),
                    on -> {
                        if (player.level().isClientSide) {
                            // The ability travels as its enum ordinal with operation 13, so
                            // reordering the PlatformAbility constants changes the values sent.
                            RPCPacketDistributor.rpcToServer("data_energistics:weapon_platform_request", 13, 0, ability.ordinal());
                        }
                    });
            row.addClass("platform-category-option");
            // EnumMap iterates in enum order, not in the order the rows were added.
            rows.put(ability, row);
            addChild(row);
        }
    }

    void bind(PlatformSnapshot snapshot) {
        ObjectList<ResourceLocation> research = ItemResearchUpgrades.of(snapshot.chip()).ids();
        for (var entry : rows.entrySet()) {
            // Rows without research stay visible but inactive, and their toggle still shows the
            // stored setting.
            entry.getValue().setActive(research.contains(entry.getKey().research));
            entry.getValue().toggle.setOn(snapshot.systems().settings().enabled(entry.getKey()), false);
        }
    }
}
