/*
 * Stores the server-wide custom research teams in the overworld's saved data, along with a stable
 * random ID for each scoreboard team name. Each Team holds a map from member UUID to last known
 * name. The membership map (player to team ID) and the invitations map (player to pending team
 * IDs) are kept beside it, and every mutating operation updates all of them together so that a
 * player is in at most one team. save writes only teams and scoreboard subjects, so invitations
 * last only while the server runs. Callers reach the instance through get, and operations report
 * back with a Result.
 */
package com.cyledex.data_energistics.common.research.team;

import com.cyledex.data_energistics.Data_Energistics;
import com.mojang.authlib.GameProfile;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectMap;
import it.unimi.dsi.fastutil.objects.ObjectLinkedOpenHashSet;
import it.unimi.dsi.fastutil.objects.ObjectSet;

import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;

import org.jspecify.annotations.Nullable;

final class ResearchTeamSavedData extends SavedData {
    /**
     * Builds an empty instance when nothing is stored, otherwise rebuilds one through load.
     */
    private static final Factory<ResearchTeamSavedData> FACTORY =
            new Factory<>(ResearchTeamSavedData::new, ResearchTeamSavedData::load);
    private static final String DATA_NAME = "data_energistics_research_teams";

    /**
     * Teams keyed by team ID; the linked map keeps insertion order, so save writes teams in
     * creation order.
     */
    private final Object2ObjectMap<UUID, Team> teams = new Object2ObjectLinkedOpenHashMap<>();
    /**
     * Reverse index from player UUID to team ID, which teamFor reads; it must list exactly the
     * keys of every Team.members.
     */
    private final Object2ObjectMap<UUID, UUID> membership = new Object2ObjectLinkedOpenHashMap<>();
    /**
     * Invited player UUID to the IDs of teams that invited them; never persisted, and sets are
     * removed once empty.
     */
    private final Object2ObjectMap<UUID, ObjectSet<UUID>> invitations = new Object2ObjectLinkedOpenHashMap<>();
    /** The subject ID remains stored while the modifiable display name changes. */
    private final Object2ObjectMap<String, UUID> scoreboardSubjects = new Object2ObjectLinkedOpenHashMap<>();
    /**
     * Not saved, so it starts false on every newly built or loaded instance and makes get prune
     * scoreboard subjects once per instance.
     */
    private boolean scoreboardReconciled;

    /**
     * Pruning happens here because load receives no server and cannot see the scoreboard; dropping
     * a name whose team is gone means a recreated team of that name gets a fresh ID.
     */
    static ResearchTeamSavedData get(MinecraftServer server) {
        var data = server.overworld().getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
        if (!data.scoreboardReconciled) {
            if (data.scoreboardSubjects.keySet().removeIf(
                    name -> server.getScoreboard().getPlayerTeam(name) == null)) {
                data.setDirty();
            }
            data.scoreboardReconciled = true;
        }
        return data;
    }

    /**
     * Returns null both for players without a team and for a membership entry whose team is
     * missing.
     */
    @Nullable Team teamFor(UUID player) {
        var team = membership.get(player);
        return team == null ? null : teams.get(team);
    }

    /**
     * Lazily assigns a random UUID to a scoreboard team name and marks the data dirty, so the same
     * name keeps returning the same ID across restarts until it is forgotten.
     */
    UUID scoreboardSubject(String vanillaTeam) {
        var result = scoreboardSubjects.get(vanillaTeam);
        if (result == null) {
            result = UUID.randomUUID();
            scoreboardSubjects.put(vanillaTeam, result);
            setDirty();
        }
        return result;
    }

    /**
     * Marks the data dirty only when a mapping actually existed.
     */
    void forgetScoreboardTeam(String vanillaTeam) {
        if (scoreboardSubjects.remove(vanillaTeam) != null) {
            setDirty();
        }
    }

    /**
     * No setDirty here or in the overload, because save does not write invitations.
     */
    void clearInvitations() { invitations.clear(); }

    void clearInvitations(UUID player) {
        invitations.remove(player);
    }

    /**
     * The name is stripped first, then must be non-blank, at most 64 UTF-16 units and free of ISO
     * control characters; for example "  Lab  " becomes "Lab". The owner becomes the first member,
     * and their pending invitations are discarded because accepting one would now fail.
     */
    Result create(ServerPlayer player, String requestedName) {
        var owner = player.getUUID();
        if (membership.containsKey(owner)) return failure("already_member");

        var name = requestedName.strip();
        if (name.isBlank() || name.length() > 64 || name.codePoints().anyMatch(Character::isISOControl)) {
            return failure("invalid_name");
        }

        var team = new Team(UUID.randomUUID(), name, owner);
        team.members.put(owner, player.getGameProfile().getName());
        teams.put(team.id, team);
        membership.put(owner, team.id);
        invitations.remove(owner);
        setDirty();
        return success("created", name);
    }

    /**
     * Checks run in order: the caller has a team, the caller owns it, the target is online, the
     * target has no team, and this team has not already invited them. The message shows the team
     * ID, which the target passes to accept. Nothing is marked dirty because invitations are not
     * saved.
     */
    Result invite(ServerPlayer owner, @Nullable ServerPlayer target) {
        Team team;
        if ((team = teamFor(owner.getUUID())) == null) return failure("no_team");
        if (!team.owner.equals(owner.getUUID())) return failure("owner_only");
        if (target == null) return failure("target_offline");

        if (membership.containsKey(target.getUUID())) return failure("target_already_member");

        // The set is created on the first invitation; when add fails it already holds this team
        // ID, so an empty set is never left behind.
        var pending = invitations.computeIfAbsent(target.getUUID(), ignored -> new ObjectLinkedOpenHashSet<>());
        if (!pending.add(team.id)) return failure("already_invited");
        target.sendSystemMessage(Component.translatable("research.data_energistics.team.invitation_received",
                team.name, owner.getGameProfile().getName(), team.id.toString()));
        return success("invited", target.getGameProfile().getName());
    }

    /**
     * Rejecting removes only this invitation and drops the player's set once empty. Accepting
     * requires the player to have no team, then adds them and discards all of their other pending
     * invitations.
     */
    Result respond(ServerPlayer player, @Nullable UUID teamId, boolean accept) {
        if (teamId == null) return failure("invalid_uuid");

        var pending = invitations.get(player.getUUID());
        var team = teams.get(teamId);
        if (pending == null || !pending.contains(teamId) || team == null)
            return failure("invitation_missing");

        if (!accept) {
            pending.remove(teamId);
            if (pending.isEmpty()) invitations.remove(player.getUUID());
            return success("rejected", team.name);
        }
        if (membership.containsKey(player.getUUID())) return failure("already_member");

        team.members.put(player.getUUID(), player.getGameProfile().getName());
        membership.put(player.getUUID(), team.id);
        invitations.remove(player.getUUID());
        setDirty();
        return success("joined", team.name);
    }

    /**
     * An owner can leave only when they are the sole member, which disbands the team; with other
     * members they get transfer_before_leaving and must hand over ownership first.
     */
    Result leave(ServerPlayer player) {
        Team team;
        if ((team = teamFor(player.getUUID())) == null) return failure("no_team");

        if (team.owner.equals(player.getUUID())) {
            if (team.members.size() > 1) return failure("transfer_before_leaving");
            removeTeam(team);
            return success("disbanded", team.name);
        }
        team.members.remove(player.getUUID());
        membership.remove(player.getUUID());
        setDirty();
        return success("left", team.name);
    }

    /**
     * Only the owner may act. "disband" needs no target. Any other action needs a target who is a
     * member and not the owner: "kick" removes them, and every other action string transfers
     * ownership to them.
     */
    Result ownerAction(ServerPlayer owner, String action, @Nullable UUID target) {
        Team team;
        if ((team = teamFor(owner.getUUID())) == null) return failure("no_team");
        if (!team.owner.equals(owner.getUUID())) return failure("owner_only");
        if (action.equals("disband")) {
            removeTeam(team);
            return success("disbanded", team.name);
        }

        if (target == null) return failure("invalid_uuid");

        var targetName = team.members.get(target);
        if (targetName == null) return failure("target_not_member");
        // The owner is always in members, so their own UUID passes the previous check and is
        // caught here.
        if (target.equals(owner.getUUID())) return failure("target_is_owner");
        if (action.equals("kick")) {
            team.members.remove(target);
            membership.remove(target);
            setDirty();
            return success("kicked", targetName);
        }
        // The previous owner stays on as an ordinary member.
        team.owner = target;
        setDirty();
        return success("transferred", targetName);
    }

    /**
     * Also strips this team ID from every pending invitation set and drops sets left empty, so no
     * invitation points at a removed team.
     */
    private void removeTeam(Team team) {
        teams.remove(team.id);
        for (var member : team.members.keySet()) membership.remove(member);
        invitations.values().removeIf(pending -> {
            pending.remove(team.id);
            return pending.isEmpty();
        });
        setDirty();
    }

    /**
     * Builds the player's client view. "custom_team" (id, name, owner, members) is present only
     * when the player has a team. "invitations" lists pending team IDs and names, and
     * "online_players" flags each online player with has_custom_team. Stored member names are
     * refreshed as a side effect, which marks the data dirty whenever a name changed.
     */
    CompoundTag snapshot(ServerPlayer player) {
        var result = new CompoundTag();
        var team = teamFor(player.getUUID());
        if (team != null) {
            var teamTag = new CompoundTag();
            teamTag.putString("id", team.id.toString());
            teamTag.putString("name", team.name);
            teamTag.putString("owner", team.owner.toString());
            var members = new ListTag();
            for (var entry : team.members.object2ObjectEntrySet()) {
                var name = memberName(player.serverLevel().getServer(), entry.getKey(), entry.getValue());
                if (!name.equals(entry.getValue())) {
                    entry.setValue(name);
                    setDirty();
                }
                members.add(playerTag(entry.getKey(), name));
            }
            teamTag.put("members", members);
            result.put("custom_team", teamTag);
        }

        var invites = new ListTag();
        var pending = invitations.get(player.getUUID());
        if (pending != null) {
            for (var pendingTeamId : pending) {
                var pendingTeam = teams.get(pendingTeamId);
                // A missing team here breaks the invariant that removeTeam keeps, so it is thrown
                // rather than silently skipped.
                if (pendingTeam == null)
                    throw new IllegalStateException("Invitation references missing research team "
                            + pendingTeamId);
                var entry = new CompoundTag();
                entry.putString("id", pendingTeamId.toString());
                entry.putString("name", pendingTeam.name);
                invites.add(entry);
            }
        }
        result.put("invitations", invites);

        var candidates = new ListTag();
        // Includes the requesting player and every player already in a team; the flag lets the
        // client tell them apart.
        for (var online : player.serverLevel().getServer().getPlayerList().getPlayers()) {
            var tag = playerTag(online.getUUID(), online.getGameProfile().getName());
            tag.putBoolean("has_custom_team", membership.containsKey(online.getUUID()));
            candidates.add(tag);
        }
        result.put("online_players", candidates);
        return result;
    }

    private static CompoundTag playerTag(UUID id, String name) {
        var result = new CompoundTag();
        result.putString("uuid", id.toString());
        result.putString("name", name);
        return result;
    }

    /**
     * Prefers the name of the online player, then the server profile cache, and falls back to the
     * stored name when neither knows the UUID.
     */
    private static String memberName(MinecraftServer server, UUID id, String persistedName) {
        var online = server.getPlayerList().getPlayer(id);
        if (online != null) return online.getGameProfile().getName();

        var profileCache = server.getProfileCache();
        return profileCache == null ? persistedName : profileCache.get(id)
                .map(GameProfile::getName).orElse(persistedName);
    }

    /**
     * Rebuilds teams in stored order. A team is skipped when it lacks id or owner, has a name
     * failing the rules create applies, repeats an earlier ID, or has an owner already placed in
     * an earlier team. Members already in earlier teams are dropped, so the first team wins.
     * Invitations always start empty.
     */
    private static ResearchTeamSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        var data = new ResearchTeamSavedData();
        for (var raw : tag.getList("teams", Tag.TAG_COMPOUND)) {
            var teamTag = (CompoundTag) raw;
            if (!teamTag.hasUUID("id") || !teamTag.hasUUID("owner")) {
                Data_Energistics.LOGGER.warn("Skipping malformed saved research team without identity or owner");
                continue;
            }

            var id = teamTag.getUUID("id");
            var owner = teamTag.getUUID("owner");
            var name = teamTag.getString("name").strip();
            if (name.isBlank() || name.length() > 64 || name.codePoints().anyMatch(Character::isISOControl)
                    || data.teams.containsKey(id) || data.membership.containsKey(owner)) {
                Data_Energistics.LOGGER.warn("Skipping invalid or duplicate saved research team {}", id);
                continue;
            }
            var team = new Team(id, name, owner);
            for (var memberRaw : teamTag.getList("members", Tag.TAG_COMPOUND)) {
                var memberTag = (CompoundTag) memberRaw;
                if (!memberTag.hasUUID("uuid")) continue;

                var member = memberTag.getUUID("uuid");
                // Compares only against earlier teams; membership for this team is filled after
                // the loop.
                if (data.membership.containsKey(member)) continue;
                var memberName = memberTag.getString("name");
                // putIfAbsent keeps the first entry for a UUID listed twice, and a blank name
                // falls back to the UUID string until snapshot refreshes it.
                team.members.putIfAbsent(member, memberName.isBlank() ? member.toString() : memberName);
            }
            // Guarantees the owner is a member even when the stored member list omitted them.
            team.members.putIfAbsent(owner, owner.toString());
            data.teams.put(id, team);
            for (var member : team.members.keySet()) data.membership.put(member, id);
        }
        // Entries with a blank name or no ID are ignored, and for a repeated name the first ID is
        // kept.
        for (var raw : tag.getList("scoreboard_subjects", Tag.TAG_COMPOUND)) {
            var entry = (CompoundTag) raw;
            var name = entry.getString("name");
            if (!name.isBlank() && entry.hasUUID("id")) {
                data.scoreboardSubjects.putIfAbsent(name, entry.getUUID("id"));
            }
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        var teamTags = new ListTag();
        for (var team : teams.values()) {
            var teamTag = new CompoundTag();
            teamTag.putUUID("id", team.id);
            teamTag.putString("name", team.name);
            teamTag.putUUID("owner", team.owner);
            var members = new ListTag();
            for (var member : team.members.object2ObjectEntrySet()) {
                var memberTag = new CompoundTag();
                memberTag.putUUID("uuid", member.getKey());
                memberTag.putString("name", member.getValue());
                members.add(memberTag);
            }
            teamTag.put("members", members);
            teamTags.add(teamTag);
        }
        tag.put("teams", teamTags);
        var scoreboard = new ListTag();
        for (var subject : scoreboardSubjects.object2ObjectEntrySet()) {
            var entry = new CompoundTag();
            entry.putString("name", subject.getKey());
            entry.putUUID("id", subject.getValue());
            scoreboard.add(entry);
        }
        tag.put("scoreboard_subjects", scoreboard);
        return tag;
    }

    /**
     * Every message key is prefixed with "research.data_energistics.team."; successes carry format
     * arguments such as the team or player name.
     */
    private static Result success(String key, Object... arguments) {
        return new Result(true, Component.translatable("research.data_energistics.team." + key, arguments));
    }

    /**
     * Package-visible so ResearchTeams can report failures with the same key prefix; failures
     * carry no arguments.
     */
    static Result failure(String key) {
        return new Result(false, Component.translatable("research.data_energistics.team." + key));
    }

    record Result(boolean success, Component message) {
    }

    /**
     * The ID and name are fixed at creation, while owner changes on transfer; members maps UUID to
     * last known name and always includes the owner.
     */
    static final class Team {
        final UUID id;
        final String name;
        UUID owner;
        final Object2ObjectMap<UUID, String> members = new Object2ObjectLinkedOpenHashMap<>();

        Team(UUID id, String name, UUID owner) {
            this.id = id;
            this.name = name;
            this.owner = owner;
        }
    }
}
