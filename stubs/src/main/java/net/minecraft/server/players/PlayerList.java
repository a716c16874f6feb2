// Stand-in for Minecraft's PlayerList: the online players and the operators of a server.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.scores.Team;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.jspecify.annotations.Nullable;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<UUID> ops = new HashSet<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** The stand-in's login: the player joins the list, and PlayerLoggedInEvent is posted. */
    public void placeNewPlayer(ServerPlayer player) {
        // The player is not put into any level here; Minecraft's login also places it in its
        // level.
        players.add(player);
        if (server.getProfileCache() != null) server.getProfileCache().add(player.getGameProfile());
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    public void remove(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        players.remove(player);
    }

    public List<ServerPlayer> getPlayers() {
        return Collections.unmodifiableList(players);
    }

    public @Nullable ServerPlayer getPlayer(UUID id) {
        return players.stream().filter(player -> player.getUUID().equals(id)).findFirst().orElse(null);
    }

    public @Nullable ServerPlayer getPlayerByName(String name) {
        return players.stream().filter(player -> player.getGameProfile().getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    /** Every player is sent the message. */
    public void broadcastSystemMessage(Component message, boolean bypassHiddenChat) {
        for (ServerPlayer player : players) player.sendSystemMessage(message);
    }

    /** The other players of the source's team are sent the message. */
    public void broadcastSystemToTeam(Player source, Component message) {
        Team team = source.getTeam();
        if (team == null) return;
        for (ServerPlayer player : players) {
            if (player != source && player.getTeam() == team) player.sendSystemMessage(message);
        }
    }

    /** The players outside the source's team are sent the message. */
    public void broadcastSystemToAllExceptTeam(Player source, Component message) {
        Team team = source.getTeam();
        if (team == null) {
            broadcastSystemMessage(message, false);
            return;
        }
        for (ServerPlayer player : players) {
            if (player.getTeam() != team) player.sendSystemMessage(message);
        }
    }

    public void op(GameProfile profile) {
        ops.add(profile.getId());
    }

    public boolean isOp(GameProfile profile) {
        return ops.contains(profile.getId());
    }
}
