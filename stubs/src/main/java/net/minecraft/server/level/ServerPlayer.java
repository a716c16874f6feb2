// Stand-in for Minecraft's ServerPlayer: a player as the server holds it, in the level it is set into. No
// connection is attached: chat it is sent is kept, in order, where a test can read it.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.advancements.PlayerAdvancements;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    private final PlayerAdvancements advancements = new PlayerAdvancements();
    private final List<Component> messages = new ArrayList<>();

    /** A player of no server, for code that needs only the profile. */
    public ServerPlayer(GameProfile gameProfile) {
        super(gameProfile);
        this.server = null;
    }

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile gameProfile, @Nullable Object clientInformation) {
        super(gameProfile);
        this.server = server;
        setLevel(level);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public void setServerLevel(ServerLevel level) {
        setLevel(level);
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this);
    }

    public PlayerAdvancements getAdvancements() {
        return advancements;
    }

    @Override
    public boolean hasPermissions(int level) {
        return level <= (server != null && server.getPlayerList().isOp(getGameProfile()) ? 4 : 0);
    }

    public void sendSystemMessage(Component message) {
        messages.add(message);
    }

    @Override
    public void displayClientMessage(Component message, boolean overlay) {
        messages.add(message);
    }

    /** Stand-in only: the chat and overlay messages this player was sent, oldest first. */
    public List<Component> receivedMessages() {
        return Collections.unmodifiableList(messages);
    }
}
