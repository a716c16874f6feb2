// Stand-in for FTB Teams' TeamRank: a player's rank in a team.
package dev.ftb.mods.ftbteams.api;

public enum TeamRank {
    NONE, ALLY, INVITED, MEMBER, OFFICER, OWNER;

    public boolean isMemberOrBetter() {
        return ordinal() >= MEMBER.ordinal();
    }
}
