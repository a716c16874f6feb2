/*
 * Static research queries, all reading the per-server ResearchSavedData. They find the research
 * subjects a player counts as, check whether one subject or any of a player's subjects has a
 * technology unlocked, and check the upgrades an item stack or a player carries. A player's
 * subjects are the player, each of their teams and an optional station, and a multi-subject check
 * passes as soon as one subject matches.
 */
package com.cyledex.data_energistics.api.research;

import com.cyledex.data_energistics.common.research.item.ItemResearchUpgrades;
import com.cyledex.data_energistics.common.research.persistence.ResearchSavedData;
import com.cyledex.data_energistics.common.research.team.ResearchTeams;

import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;
import it.unimi.dsi.fastutil.objects.ObjectSet;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

public final class ResearchAccess {
    private ResearchAccess() {
    }

    /**
     * Builds a fresh set of subject ids from saved data. The keys are prefixed strings, so a
     * player, a team and a station that share a UUID still give different key strings. With no
     * teams and a null station the set has exactly one entry.
     */
    public static ObjectSet<UUID> subjects(ServerPlayer player, @Nullable UUID station) {
        var data = ResearchSavedData.get(player.server);
        ObjectSet<UUID> result = new ObjectOpenHashSet<>();
        result.add(data.subject("player:" + player.getUUID(), player.getUUID()));
        for (UUID team : ResearchTeams.subjectIds(player)) result.add(data.subject("team:" + team, team));
        if (station != null) result.add(data.subject("station:" + station, station));
        return result;
    }

    /**
     * Checks one subject directly, without expanding a player into teams or a station.
     */
    public static boolean isUnlocked(MinecraftServer server, UUID subject, ResourceLocation technology) {
        return ResearchSavedData.get(server).unlocked(subject).contains(technology);
    }

    /**
     * True when any subject of the player, their teams or the station has the technology; the
     * stream stops at the first match. Saved data is fetched here and again inside subjects.
     */
    public static boolean isUnlocked(ServerPlayer player, @Nullable UUID station, ResourceLocation technology) {
        var data = ResearchSavedData.get(player.server);
        return subjects(player, station).stream().anyMatch(subject -> data.unlocked(subject).contains(technology));
    }

    /**
     * Reads upgrade ids stored on the stack itself, so no server is needed.
     */
    public static boolean hasUpgrade(ItemStack stack, ResourceLocation upgrade) {
        return ItemResearchUpgrades.of(stack).ids().contains(upgrade);
    }

    /// Looks up ResearchSavedData.get(server) on every call.
    public static boolean hasPlayerUpgrade(ServerPlayer player, ResourceLocation upgrade) {
        return ResearchSavedData.get(player.server).playerUpgrades(player.getUUID()).contains(upgrade);
    }

    /**
     * Server-and-UUID form of the player upgrade check, for callers that have no ServerPlayer.
     */
    public static boolean hasPlayerUpgrade(MinecraftServer server, UUID player, ResourceLocation upgrade) {
        return ResearchSavedData.get(server).playerUpgrades(player).contains(upgrade);
    }
}
