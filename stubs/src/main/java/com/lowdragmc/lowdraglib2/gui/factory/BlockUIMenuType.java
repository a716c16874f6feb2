// Stand-in for LDLib2's BlockUIMenuType: opens the modular UI of the block at a position for a player, as a container
// menu. The block provides the UI through BlockUI.
package com.lowdragmc.lowdraglib2.gui.factory;

import com.lowdragmc.lowdraglib2.gui.holder.ModularUIContainerMenu;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class BlockUIMenuType {
    private static final AtomicInteger CONTAINER_IDS = new AtomicInteger();

    private BlockUIMenuType() {
    }

    /** Answers whether the block at the position had a UI to open. */
    public static boolean openUI(ServerPlayer player, BlockPos pos) {
        if (!(player.level().getBlockState(pos).getBlock() instanceof BlockUI block)) {
            return false;
        }
        var holder = new BlockUIHolder(player, pos);
        // The menu is set directly, with an id from a shared counter; a real opening goes through
        // ServerPlayer.openMenu, which closes the old menu and tells the client.
        player.containerMenu = new ModularUIContainerMenu(CONTAINER_IDS.incrementAndGet(), holder, block.createUI(holder));
        return true;
    }

    /** A block with a modular UI. */
    public interface BlockUI {
        ModularUI createUI(BlockUIHolder holder);
    }

    /** Whom and where a block UI is opened for. */
    public record BlockUIHolder(Player player, BlockPos pos) {
    }
}
