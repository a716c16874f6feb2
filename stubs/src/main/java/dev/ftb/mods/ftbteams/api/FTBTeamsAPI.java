// Stand-in for FTB Teams' FTBTeamsAPI: the entry point to the team manager. The stand-in's manager
// holds the party teams registered into it.
package dev.ftb.mods.ftbteams.api;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

public final class FTBTeamsAPI {
    private static final API INSTANCE = new API();

    private FTBTeamsAPI() {
    }

    public static API api() {
        return INSTANCE;
    }

    public static final class API {
        private final TeamManager manager = new TeamManager();
        private boolean loaded;

        public boolean isManagerLoaded() {
            return loaded;
        }

        public TeamManager getManager() {
            return manager;
        }

        /** Stand-in only: the manager loads with the server. */
        public void setManagerLoaded(boolean loaded) {
            this.loaded = loaded;
        }
    }

    public static final class TeamManager {
        private final Map<UUID, Team> byPlayer = new LinkedHashMap<>();

        public Optional<Team> getTeamForPlayerID(UUID player) {
            return Optional.ofNullable(byPlayer.get(player));
        }

        /** Stand-in only: what joining a party does. */
        public void join(UUID player, Team team) {
            byPlayer.put(player, team);
        }
    }
}
