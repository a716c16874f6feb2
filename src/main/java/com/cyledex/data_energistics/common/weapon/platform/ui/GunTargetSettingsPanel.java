/*
 * Shows targeting toggles for one gun: an "inherit targets" switch plus five category switches,
 * each tied to one bit of a target mask. Clicking a row sends a request to the server, and the gun
 * index is read from the supplier at click time. Incoming state arrives through bind, which hides
 * the panel for no gun or a medical gun. When targets are inherited, bind shows the caller's mask
 * and greys out the five category rows.
 */
package com.cyledex.data_energistics.common.weapon.platform.ui;

import com.cyledex.data_energistics.common.weapon.platform.model.GunForm;
import com.cyledex.data_energistics.common.weapon.platform.protocol.GunSnapshot;
import com.cyledex.data_energistics.common.weapon.platform.storage.GunSettings;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.networking.rpc.RPCPacketDistributor;

import java.util.function.IntSupplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;

final class GunTargetSettingsPanel extends UIElement {
    private final WeaponPlatformToggleRow[] rows = new WeaponPlatformToggleRow[6];

    GunTargetSettingsPanel(Player player, IntSupplier selected) {
        addClass("platform-gun-target-settings");
        String[] keys = {"inherit_targets", "targets.players", "targets.hostile", "targets.friendly", "targets.neutral", "targets.other"};
        for (int i = 0; i < rows.length; i++) {
            // Row 0 sends operation 10 with argument 0. Each other row sends operation 11 with one
            // mask bit. For example, row 3 (friendly) sends 1 << 2 = 4.
            int operation = i == 0 ? 10 : 11;
            int argument = i == 0 ? 0 : 1 << (i - 1);
            WeaponPlatformToggleRow row = rows[i] = new WeaponPlatformToggleRow(
                    Component.translatable("gui.data_energistics.weapon_platform." + keys[i]),
                    on -> {
                        // Only the client sends. The new on/off value is not part of the request,
                        // only which row was clicked.
                        if (player.level().isClientSide) {
                            RPCPacketDistributor.rpcToServer("data_energistics:weapon_platform_request", operation, selected.getAsInt(), argument);
                        }
                    }
            );
            row.addClass("platform-gun-target-option");
            addChild(row);
        }
    }

    void bind(@Nullable GunSnapshot gun, int inheritedMask) {
        // Returns right after hiding on null, so settings are never read from a missing gun.
        setDisplay(gun != null && GunForm.of(gun.item()) != GunForm.MEDICAL);
        if (gun == null) {
            return;
        }
        GunSettings settings = gun.settings();
        rows[0].toggle.setOn(settings.inheritTargets(), false);
        // With inheritance on, the toggles show the mask passed in rather than the gun's own mask.
        // Bit i-1 matches row i, as on the click side.
        int mask = settings.inheritTargets() ? inheritedMask : settings.targetMask();
        for (int i = 1; i < rows.length; i++) {
            rows[i].setActive(!settings.inheritTargets());
            rows[i].toggle.setOn((mask & (1 << (i - 1))) != 0, false);
        }
    }
}
