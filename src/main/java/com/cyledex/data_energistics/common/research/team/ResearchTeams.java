/*
 * Server-side entry points for research teams. They collect the team subject IDs a player belongs
 * to from the mod's custom teams, scoreboard teams and, when FTB Teams is loaded, FTB teams; they
 * check whether two players share any such team; and they build NBT snapshots for the client. Text
 * actions go through perform, which limits the argument length, dispatches to
 * ResearchTeamSavedData and turns any runtime exception into an "action_failed" result. Event
 * hooks drop invitations on logout and server stop, and a removed scoreboard team's stored ID is
 * forgotten.
 */
package com.cyledex.data_energistics.common.research.team;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.integration.MOD;
import com.cyledex.data_energistics.integration.library.ftbteams.research.FtbResearchTeamMembership;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import it.unimi.dsi.fastutil.objects.ObjectLinkedOpenHashSet;
import it.unimi.dsi.fastutil.objects.ObjectSet;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

import org.jspecify.annotations.Nullable;

public final class ResearchTeams {
    private ResearchTeams() {}

    /**
     * Adds IDs in the order custom, scoreboard, FTB, and returns an empty set when the player is
     * in none; a first-seen scoreboard team gets a new persisted ID here.
     */
    public static ObjectSet<UUID> subjectIds(ServerPlayer player) {
        var data = ResearchTeamSavedData.get(player.serverLevel().getServer());
        var result = new ObjectLinkedOpenHashSet<UUID>();
        var custom = data.teamFor(player.getUUID());
        if (custom != null) result.add(custom.id);
        var vanilla = player.getTeam();
        if (vanilla != null) result.add(data.scoreboardSubject(vanilla.getName()));
        var external = ftbSubject(player);
        if (external != null) result.add(external.id());
        return result;
    }

    /**
     * The other player's scoreboard team is found by name, so this works while they are offline.
     * Custom teams match by identity of the shared Team object, and FTB teams match by subject ID.
     */
    public static boolean shareTeam(ServerPlayer player, UUID other, String otherName) {
        if (player.getUUID().equals(other)) return true;

        var server = player.serverLevel().getServer();
        var vanilla = server.getScoreboard().getPlayersTeam(otherName);
        if (vanilla != null && vanilla.isAlliedTo(player.getTeam())) return true;

        var data = ResearchTeamSavedData.get(server);
        var custom = data.teamFor(player.getUUID());
        // The non-null check keeps two team-less players from matching through null == null.
        if (custom != null && custom == data.teamFor(other)) return true;

        if (!MOD.FTB_TEAMS.isLoaded()) return false;
        var ownSubject = FtbResearchTeamMembership.subject(player.getUUID());
        var otherSubject = FtbResearchTeamMembership.subject(other);
        return ownSubject != null && otherSubject != null && ownSubject.id().equals(otherSubject.id());
    }

    /**
     * Adds "external_subjects" to the saved data snapshot: the scoreboard team's display name with
     * source "scoreboard", then any FTB team.
     */
    public static CompoundTag snapshot(ServerPlayer player) {
        var data = ResearchTeamSavedData.get(player.serverLevel().getServer());
        var result = data.snapshot(player);
        var external = new ListTag();
        var vanilla = player.getTeam();
        if (vanilla != null) {
            external.add(subjectTag(new ResearchTeamSubject(
                    data.scoreboardSubject(vanilla.getName()), vanilla.getDisplayName().getString(),
                    "scoreboard")));
        }
        var ftb = ftbSubject(player);
        if (ftb != null) external.add(subjectTag(ftb));
        result.put("external_subjects", external);
        return result;
    }

    private static CompoundTag subjectTag(ResearchTeamSubject subject) {
        var result = new CompoundTag();
        result.putString("id", subject.id().toString());
        result.putString("name", subject.name());
        result.putString("source", subject.source());
        return result;
    }

    private static @Nullable ResearchTeamSubject ftbSubject(ServerPlayer player) {
        return MOD.FTB_TEAMS.isLoaded() ? FtbResearchTeamMembership.subject(player.getUUID()) : null;
    }

    public static Component execute(ServerPlayer player, String action, String argument) {
        return perform(player, action, argument).message();
    }

    private static ResearchTeamSavedData.Result perform(
            ServerPlayer player, String action, String argument) {
        // Overlong arguments are rejected before the saved data is loaded.
        if (argument.length() > 256) return ResearchTeamSavedData.failure("invalid_argument");
        try {
            var data = ResearchTeamSavedData.get(player.serverLevel().getServer());
            // accept, reject, kick and transfer take a team or player UUID, invite takes a UUID or
            // a player name, and disband ignores the argument.
            return switch (action) {
                case "create" -> data.create(player, argument);
                case "invite" -> data.invite(player,
                        onlineTarget(player.serverLevel().getServer(), argument));
                case "accept" -> data.respond(player, parseId(argument), true);
                case "reject" -> data.respond(player, parseId(argument), false);
                case "leave" -> data.leave(player);
                case "kick", "transfer" -> data.ownerAction(player, action, parseId(argument));
                case "disband" -> data.ownerAction(player, action, null);
                default -> ResearchTeamSavedData.failure("unknown_action");
            };
        } catch (RuntimeException exception) {
            Data_Energistics.LOGGER.error("Research team action {} failed for player {}", action,
                    player.getUUID(), exception);
            return ResearchTeamSavedData.failure("action_failed");
        }
    }

    /**
     * Accepts only the canonical 36-character form in either case. For example,
     * "00000000-000-00000-0000-000000000000" parses but prints back with 4-digit groups, so the
     * round-trip check returns null.
     */
    private static @Nullable UUID parseId(String value) {
        if (value.length() != 36) return null;
        try {
            var result = UUID.fromString(value);
            return result.toString().equalsIgnoreCase(value) ? result : null;
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }

    /**
     * Tries the argument as a UUID first and otherwise as a player name; either lookup yields null
     * for an offline player.
     */
    private static @Nullable ServerPlayer onlineTarget(MinecraftServer server, String argument) {
        var id = parseId(argument);
        return id == null ? server.getPlayerList().getPlayerByName(argument)
                : server.getPlayerList().getPlayer(id);
    }

    /**
     * For invite it suggests online player names, for accept and reject it suggests pending team
     * IDs, and for any other action it suggests member UUIDs of the player's team. Each suggestion
     * is shown with its name, and a player without a team gets an empty member list because the
     * missing compound reads as empty.
     */
    public static void suggestTargets(ServerPlayer player, String action, SuggestionsBuilder builder) {
        var snapshot = snapshot(player);
        var key = action.equals("invite") ? "online_players"
                : (action.equals("accept") || action.equals("reject") ? "invitations" : "members");
        var source = key.equals("members") ? snapshot.getCompound("custom_team").getList(key, Tag.TAG_COMPOUND)
                : snapshot.getList(key, Tag.TAG_COMPOUND);
        for (int i = 0; i < source.size(); i++) {
            var entry = source.getCompound(i);
            var value = key.equals("invitations") ? entry.getString("id")
                    : (action.equals("invite") ? entry.getString("name") : entry.getString("uuid"));
            if (value.toLowerCase(Locale.ROOT).startsWith(builder.getRemainingLowerCase())) {
                builder.suggest(value, Component.literal(entry.getString("name")));
            }
        }
    }

    /**
     * Returns 1 on success and 0 on failure, as the command result count.
     */
    public static int executeCommand(CommandContext<CommandSourceStack> context,
                                     String action, String argument) throws CommandSyntaxException {
        var result = perform(context.getSource().getPlayerOrException(), action, argument);
        if (result.success()) {
            context.getSource().sendSuccess(result::message, false);
            return 1;
        }
        context.getSource().sendFailure(result.message());
        return 0;
    }

    /**
     * Drops only the leaving player's pending invitations; invitations they sent as owner stay.
     */
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            ResearchTeamSavedData.get(player.serverLevel().getServer()).clearInvitations(player.getUUID());
        }
    }

    /**
     * Clears invitations after the server stops, so none carry over to the next start within the
     * same process.
     */
    public static void clearSessions(ServerStoppedEvent event) {
        ResearchTeamSavedData.get(event.getServer()).clearInvitations();
    }

    public static void forgetScoreboardTeam(MinecraftServer server, String vanillaTeam) {
        ResearchTeamSavedData.get(server).forgetScoreboardTeam(vanillaTeam);
    }
}
