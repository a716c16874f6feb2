// Stand-in for Minecraft's ServerPlayer: a player as the server holds it, in a level or (for code that needs none)
// without one. Opening a menu makes the server's menu and writes the client's opening data; no connection is attached.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;

import java.util.OptionalInt;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.neoforge.network.connection.ConnectionType;

import org.jspecify.annotations.Nullable;

public class ServerPlayer extends Player {
    private int containerCounter;
    /** The opening data of the last menu opened, as it would be sent to the client. */
    private @Nullable RegistryFriendlyByteBuf lastMenuData;

    public ServerPlayer(GameProfile gameProfile) {
        super(gameProfile);
    }

    public ServerPlayer(ServerLevel level, GameProfile gameProfile) {
        super(level, new BlockPos(0, 0, 0), 0, gameProfile);
    }

    @Override
    public OptionalInt openMenu(@Nullable MenuProvider menuProvider, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        if (menuProvider == null) {
            return OptionalInt.empty();
        }
        if (containerMenu != null) {
            containerMenu.removed(this);
        }
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = menuProvider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        RegistryFriendlyByteBuf data = new RegistryFriendlyByteBuf(Unpooled.buffer(), level().registryAccess(), ConnectionType.OTHER);
        extraDataWriter.accept(data);
        lastMenuData = data;
        containerMenu = menu;
        return OptionalInt.of(containerCounter);
    }

    public @Nullable RegistryFriendlyByteBuf lastMenuData() {
        return lastMenuData;
    }
}
