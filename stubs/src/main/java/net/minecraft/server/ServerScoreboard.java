// Stand-in for Minecraft's ServerScoreboard: the server's scoreboard; it would tell clients of changes.
package net.minecraft.server;

import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

public class ServerScoreboard extends Scoreboard {
    private final MinecraftServer server;

    public ServerScoreboard(MinecraftServer server) {
        this.server = server;
    }

    /** Would tell the clients the team is gone; the stand-in has no clients. */
    @Override
    public void onTeamRemoved(PlayerTeam team) {
        super.onTeamRemoved(team);
    }
}
