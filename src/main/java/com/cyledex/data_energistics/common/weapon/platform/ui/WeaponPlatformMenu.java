/*
 * Registers and opens the player-bound weapon platform screen and feeds it platform snapshots.
 * register must run before open can work: it adds the PlatformSnapshot sync accessor, the platform
 * RPCs and the menu type that builds a Holder. Each Holder remembers the platform stack equipped
 * when it was created. On the server it serves a snapshot of the ticker runtime, recaptured at
 * most once per five-tick bucket, and the menu stays valid only while that same stack instance is
 * found equipped.
 */
package com.cyledex.data_energistics.common.weapon.platform.ui;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.common.weapon.platform.equipment.EquippedWeaponPlatform;
import com.cyledex.data_energistics.common.weapon.platform.network.PlatformRpc;
import com.cyledex.data_energistics.common.weapon.platform.protocol.PlatformSnapshot;
import com.cyledex.data_energistics.common.weapon.platform.runtime.PlatformRuntime;
import com.cyledex.data_energistics.common.weapon.platform.runtime.WeaponPlatformTicker;
import com.lowdragmc.lowdraglib2.gui.factory.PlayerUIMenuType;
import com.lowdragmc.lowdraglib2.gui.holder.ModularUIContainerMenu;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.syncdata.AccessorRegistries;
import com.lowdragmc.lowdraglib2.syncdata.accessor.direct.CustomDirectAccessor;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class WeaponPlatformMenu {
    private static final ResourceLocation ID =
            Data_Energistics.id("weapon_platform");

    private WeaponPlatformMenu() {
    }

    public static void register() {
        AccessorRegistries.registerAccessor(
                CustomDirectAccessor.builder(PlatformSnapshot.class)
                        .codec(PlatformSnapshot.CODEC)
                        .streamCodec(PlatformSnapshot.STREAM_CODEC)
                        .build(),
                100);
        PlatformRpc.register();
        PlayerUIMenuType.register(
                ID, Holder::new);
    }

    public static void open(ServerPlayer player) {
        // Opening is refused when no platform is equipped or the player is dead or spectating.
        // isStillValid re-checks the same conditions while the menu is open.
        if (EquippedWeaponPlatform.find(player).isEmpty() || !player.isAlive() || player.isSpectator()) return;
        PlayerUIMenuType.openUI(player, ID);
    }

    public static boolean isOpen(ServerPlayer player) {
        // True only when the player's current container is this module's menu, identified by its
        // holder type.
        return player.containerMenu instanceof ModularUIContainerMenu menu
                && menu.uiHolder instanceof Holder;
    }

    private static final class Holder implements PlayerUIMenuType.PlayerUIHolder {
        private final ItemStack platform;
        private PlatformSnapshot snapshot = PlatformSnapshot.EMPTY;
        /**
         * Long.MIN_VALUE divides into a bucket that no non-negative game time shares, so the first
         * request always captures.
         */
        private long captured = Long.MIN_VALUE;

        private Holder(Player player) {
            // Captured once; on the server, isStillValid compares against this exact stack
            // instance.
            platform = EquippedWeaponPlatform.find(player);
        }

        @Override
        public ModularUI createUI(Player player) {
            return WeaponPlatformUi.create(player, platform, () -> {
                // Client-side holders never capture and always supply the empty snapshot.
                if (!(player instanceof ServerPlayer serverPlayer)) return PlatformSnapshot.EMPTY;
                var now = player.level().getGameTime();
                // Compares five-tick buckets rather than elapsed time. After a capture at tick 10,
                // a request at tick 12 reuses it and one at tick 15 recaptures. A missing runtime
                // yields the empty snapshot.
                if (now / 5 != captured / 5) {
                    var runtime = WeaponPlatformTicker.runtime(serverPlayer);
                    snapshot = runtime == null ? PlatformSnapshot.EMPTY : PlatformSnapshot.capture(runtime);
                    captured = now;
                }
                return snapshot;
            });
        }

        @Override
        public boolean isStillValid(Player player) {
            // The client only checks that some platform is equipped. The server uses reference
            // equality with the stack found at creation, so if find returns a different stack
            // instance the menu becomes invalid.
            return player.isAlive() && !player.isSpectator() && (player.level().isClientSide
                    ? !EquippedWeaponPlatform.find(player).isEmpty()
                    : EquippedWeaponPlatform.find(player) == platform);
        }
    }
}
