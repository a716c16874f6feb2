package com.cyledex.data_energistics.api.gui.host.window;

import net.minecraft.world.entity.player.Player;

/**
 * 由支持受控子 UI 窗口的 host GUI menu 实现。
 */
public interface HostUiCoordinatorHolder {

    /**
     * @return 当前 host session 的子 UI coordinator。
     */
    HostUiCoordinator getHostUiCoordinator();

    /**
     * 判断给定玩家当前能否使用子 UI。
     */
    boolean isHostUiAvailable(Player player);
}
