package com.cyledex.data_energistics.common.orbital.control.ui;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.common.blockentity.orbital.OrbitalControlConsoleBlockEntity;
import com.cyledex.data_energistics.common.orbital.control.OrbitalVisuals;
import com.cyledex.data_energistics.common.network.packets.orbital.control.OrbitalControlHudSnapshotPayload;
import com.cyledex.data_energistics.common.network.packets.orbital.projection.OrbitalProjectionVisualsPayload;
import com.lowdragmc.lowdraglib2.gui.factory.PlayerUIMenuType;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jspecify.annotations.Nullable;

/**
 * Orbital control held by the player: opened at a control console, which links the player to it, and afterwards from
 * anywhere (the orbital key) for as long as that console stands and its network is powered.
 */
public final class OrbitalControlPlayerMenu {
    private static final ResourceLocation ID = Data_Energistics.id("orbital_control");
    /** Squared distance from the console's centre within which a player may open it. */
    private static final double CONSOLE_REACH_SQR = 8.0D * 8.0D;
    /** Console each player was last linked to; kept while the server runs. */
    private static final Map<UUID, GlobalPos> LINKS = new ConcurrentHashMap<>();

    private OrbitalControlPlayerMenu() {
    }

    public static void register() {
        PlayerUIMenuType.register(ID, Holder::new);
    }

    /**
     * Opens the control of the linked console and sends the player its HUD snapshot, and the players around the
     * console its projection. Without a linked console, or with its network unpowered, the player is told why and the
     * HUD is cleared or shows the console offline.
     */
    public static void open(ServerPlayer player) {
        if (!player.isAlive() || player.isSpectator()) return;
        var console = linkedConsole(player);
        if (console == null) {
            PacketDistributor.sendToPlayer(player, OrbitalControlHudSnapshotPayload.NONE);
            player.displayClientMessage(Component.translatable("message.data_energistics.orbital_control.no_console"), true);
            return;
        }
        var snapshot = OrbitalControlHudSnapshotPayload.capture(console);
        PacketDistributor.sendToPlayer(player, snapshot);
        if (!snapshot.online()) {
            player.displayClientMessage(Component.translatable("message.data_energistics.orbital_control.offline"), true);
            return;
        }
        PlayerUIMenuType.openUI(player, ID);
        OrbitalVisuals.broadcast(console, new OrbitalProjectionVisualsPayload(console.getBlockPos(), true, snapshot.revision()));
    }

    /** Links the player to the console at the position, when one stands there within reach, and opens it. */
    public static void openConsole(ServerPlayer player, BlockPos pos) {
        if (!(player.serverLevel().getBlockEntity(pos) instanceof OrbitalControlConsoleBlockEntity)
                || player.distanceToSqr(Vec3.atCenterOf(pos)) > CONSOLE_REACH_SQR) {
            return;
        }
        LINKS.put(player.getUUID(), GlobalPos.of(player.serverLevel().dimension(), pos));
        open(player);
    }

    /** The console the player is linked to, while it still stands in a loaded level. */
    public static @Nullable OrbitalControlConsoleBlockEntity linkedConsole(ServerPlayer player) {
        var link = LINKS.get(player.getUUID());
        if (link == null) return null;
        var level = player.serverLevel().getServer().getLevel(link.dimension());
        return level != null && level.getBlockEntity(link.pos()) instanceof OrbitalControlConsoleBlockEntity console
                && !console.isRemoved() ? console : null;
    }

    private static final class Holder implements PlayerUIMenuType.PlayerUIHolder {
        private Holder(Player player) {
        }

        @Override
        public ModularUI createUI(Player player) {
            var root = new UIElement();
            root.addClass("orbital-control");
            root.addChild(new Label().setText(Component.translatable("gui.data_energistics.orbital_control")));
            return ModularUI.of(UI.of(root, List.of()), player);
        }

        @Override
        public boolean isStillValid(Player player) {
            // The client keeps its copy open; the server closes it once the link or its power is gone.
            if (!(player instanceof ServerPlayer serverPlayer)) return player.isAlive();
            var console = linkedConsole(serverPlayer);
            return player.isAlive() && !player.isSpectator() && console != null && console.getMainNode().isOnline();
        }
    }
}
