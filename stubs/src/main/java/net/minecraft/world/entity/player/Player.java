// Stand-in for Minecraft's Player: a living entity with a game profile and the menu it has open.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;

import org.jspecify.annotations.Nullable;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    /** The open menu; the stand-in has no inventory menu, so it is null until a menu is opened. */
    public @Nullable AbstractContainerMenu containerMenu;

    protected Player(GameProfile gameProfile) {
        super(gameProfile.getId());
        this.gameProfile = gameProfile;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    @Override
    public String getScoreboardName() {
        return gameProfile.getName();
    }

    /** A message in chat, or over the hotbar when overlay is set; the stand-in client shows nothing. */
    public void displayClientMessage(Component message, boolean overlay) {
    }

    public boolean hasPermissions(int level) {
        return false;
    }
}
