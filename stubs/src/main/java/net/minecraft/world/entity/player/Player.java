// Stand-in for Minecraft's Player: a living entity with a game profile and the menu it has open.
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
    private final Inventory inventory = new Inventory(this);
    /** The open menu; the stand-in has no inventory menu, so it is null until a menu is opened. */
    public @Nullable AbstractContainerMenu containerMenu;

    protected Player(GameProfile gameProfile) {
        super(gameProfile.getId());
        this.gameProfile = gameProfile;
    }

    public Inventory getInventory() {
        return inventory;
    }

    /** Closes the open menu, if any. */
    public void closeContainer() {
        if (containerMenu != null) {
            containerMenu.removed(this);
            containerMenu = null;
        }
    }

    /** Spawn protection and world borders are not simulated: a player may use any block. */
    public boolean mayInteract(Level level, BlockPos pos) {
        return true;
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
