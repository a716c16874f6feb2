// Stand-in for Minecraft's MultiPlayerGameMode: the local player's game mode as the client knows it.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.GameType;

public class MultiPlayerGameMode {
    private GameType localPlayerMode = GameType.SURVIVAL;

    public void setLocalMode(GameType mode) {
        this.localPlayerMode = mode;
    }

    /** Only survival and adventure players can be hurt. */
    public boolean canHurtPlayer() {
        return localPlayerMode == GameType.SURVIVAL || localPlayerMode == GameType.ADVENTURE;
    }

    /** Only a spectator always flies. */
    public boolean isAlwaysFlying() {
        return localPlayerMode == GameType.SPECTATOR;
    }
}
