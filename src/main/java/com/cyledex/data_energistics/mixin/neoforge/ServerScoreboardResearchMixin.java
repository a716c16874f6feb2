/*
 * When the server scoreboard drops a team, this hook hands the team's name and the scoreboard's
 * own server to ResearchTeams so research state keyed to that team is forgotten.
 */
package com.cyledex.data_energistics.mixin.neoforge;

import com.cyledex.data_energistics.common.research.team.ResearchTeams;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.world.scores.PlayerTeam;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerScoreboard.class)
public abstract class ServerScoreboardResearchMixin {
    /**
     * The scoreboard's server reference, read here to pass on to ResearchTeams.
     */
    @Shadow
    @Final
    private MinecraftServer server;

    /**
     * Runs at RETURN, after the original onTeamRemoved body has finished.
     */
    @Inject(method = "onTeamRemoved", at = @At("RETURN"))
    private void dataEnergistics$forgetResearchSubject(PlayerTeam team, CallbackInfo ci) {
        ResearchTeams.forgetScoreboardTeam(this.server, team.getName());
    }
}
