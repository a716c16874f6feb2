// Stand-in for Minecraft's ServerPlayer: a player as the server holds it, in the level it is set into. No
// connection is attached (packets sent to it are kept): chat it is sent is kept, in order, where a test can read it; opening a menu makes the
// server's menu and keeps the opening data the client would be sent.
package net.minecraft.server.level;

import net.minecraft.server.network.ServerGamePacketListenerImpl;

import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.OptionalInt;
import java.util.function.Consumer;

import net.minecraft.advancements.PlayerAdvancements;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.connection.ConnectionType;

import org.jspecify.annotations.Nullable;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    private final PlayerAdvancements advancements = new PlayerAdvancements();
    private final List<Component> messages = new ArrayList<>();
    private final net.minecraft.stats.ServerRecipeBook recipeBook = new net.minecraft.stats.ServerRecipeBook();
    private int nextContainerId;
    private byte[] lastMenuData = new byte[0];

    /** A player of no server, for code that needs only the profile. */
    public ServerPlayer(GameProfile gameProfile) {
        super(gameProfile);
        this.server = null;
    }

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile gameProfile, @Nullable ClientInformation clientInformation) {
        super(gameProfile);
        this.server = server;
        setLevel(level);
    }

    /**
     * NeoForge: opens a menu; extraData writes what the client side needs to build it. The stand-in keeps those bytes
     * (lastMenuData) in place of sending them.
     */
    @Override
    public OptionalInt openMenu(@Nullable MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        if (provider == null) return OptionalInt.empty();
        closeContainer();
        int id = nextContainerId = nextContainerId % 100 + 1;
        // No slot listener is attached and no PlayerContainerEvent.Open is posted, unlike
        // NeoForge, which does both once the menu is made.
        AbstractContainerMenu menu = provider.createMenu(id, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        var buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess(), ConnectionType.OTHER);
        extraData.accept(buffer);
        lastMenuData = new byte[buffer.readableBytes()];
        buffer.readBytes(lastMenuData);
        containerMenu = menu;
        return OptionalInt.of(id);
    }

    /** Stand-in only: the extra data of the last menu opened, as the client would receive it. */
    public RegistryFriendlyByteBuf lastMenuData() {
        return new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(lastMenuData), registryAccess(), ConnectionType.OTHER);
    }

    /** Switches the game mode, setting the abilities that mode gives; false when it is the mode already. */
    public boolean setGameMode(GameType mode) {
        if (mode == gameMode.gameModeForPlayer
                || NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangeGameModeEvent(this, gameMode.gameModeForPlayer, mode)).isCanceled()) {
            return false;
        }
        // Whatever mode a listener puts on the event is not read back: the requested mode is
        // always the one set, while NeoForge applies the new mode the event carries.
        gameMode.gameModeForPlayer = mode;
        getAbilities().mayfly = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
        getAbilities().instabuild = mode == GameType.CREATIVE;
        getAbilities().invulnerable = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
        if (!getAbilities().mayfly) {
            getAbilities().flying = false;
        }
        return true;
    }

    @Override
    public boolean isCreative() {
        return gameMode.gameModeForPlayer == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return gameMode.gameModeForPlayer == GameType.SPECTATOR;
    }

    /** Moves the player into the level at the position, facing yaw and pitch. */
    public void teleportTo(ServerLevel level, double x, double y, double z, float yaw, float pitch) {
        if (level() != level) {
            if (level() instanceof ServerLevel previous) {
                previous.players().remove(this);
                previous.getEntityList().remove(this);
            }
            level.addNewPlayer(this);
        }
        setPos(x, y, z);
        setYRot(yaw);
        setXRot(pitch);
    }

    public net.minecraft.stats.ServerRecipeBook getRecipeBook() {
        return recipeBook;
    }

    @Override
    public int awardRecipes(java.util.Collection<net.minecraft.world.item.crafting.RecipeHolder<?>> recipes) {
        return recipeBook.addRecipes(recipes, this);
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
        // An operator always gets level 4 and anyone else 0, while Minecraft takes the level from
        // the operator's entry; a player with no server never has more than 0.
        return level <= (server != null && server.getPlayerList().isOp(getGameProfile()) ? 4 : 0);
    }

    /** Neutral mobs angry at this player forgive it; the stand-in's neutral mobs hold no anger, so none is told. */
    public void tellNeutralMobsThatIDied() {
    }

    public void sendSystemMessage(Component message) {
        messages.add(message);
    }

    @Override
    public void displayClientMessage(Component message, boolean overlay) {
        // The overlay flag is ignored: overlay text goes into the same list as chat.
        messages.add(message);
    }

    /** Stand-in only: the chat and overlay messages this player was sent, oldest first. */
    public List<Component> receivedMessages() {
        return Collections.unmodifiableList(messages);
    }
}
