// Stand-in for LDLib2's ModularUI: a UI opened for a player. tick() sends "tick" to every element, as each frame and
// server tick does; onRemoved() sends "removed".
package com.lowdragmc.lowdraglib2.gui.ui;

import net.minecraft.world.entity.player.Player;

public final class ModularUI {
    private final UI ui;
    private final Player player;

    private ModularUI(UI ui, Player player) {
        this.ui = ui;
        this.player = player;
    }

    public static ModularUI of(UI ui, Player player) {
        return new ModularUI(ui, player);
    }

    public UI getUI() {
        return ui;
    }

    public Player getPlayer() {
        return player;
    }

    public void tick() {
        ui.root().fireTree("tick");
    }

    public void onRemoved() {
        ui.root().fireTree("removed");
    }
}
