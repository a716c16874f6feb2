// Stand-in for Minecraft's Player: a living entity with a game profile, in a level, and the menu it has open.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    /** The open menu; the stand-in has no inventory menu, so it is null until a menu is opened. */
    public @Nullable AbstractContainerMenu containerMenu;

    protected Player(GameProfile gameProfile) {
        super(gameProfile.getId());
        this.gameProfile = gameProfile;
    }

    public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        this(gameProfile);
        setLevel(level);
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    /** Shows a chat or action-bar message; a player with no connection has no one to show it to. */
    public void displayClientMessage(Component message, boolean actionBar) {
    }
}
