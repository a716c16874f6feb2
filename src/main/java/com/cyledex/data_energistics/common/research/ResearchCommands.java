/*
 * Builds the /research command tree and registers it with the dispatcher of the NeoForge command
 * registration event. Under team, each name in a fixed list becomes a literal that runs its action
 * either with an empty argument or with the rest of the line as one string. Tab completion for
 * that string is handed to ResearchTeams per action. Under dev, three literals switch on instant
 * research for the calling player and report success through one shared helper.
 */
package com.cyledex.data_energistics.common.research;

import com.cyledex.data_energistics.common.research.development.ResearchDevelopmentMode;
import com.cyledex.data_energistics.common.research.team.ResearchTeams;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * {@code /research team <action> [argument]} runs a team action for the calling player;
 * {@code /research dev technology|item|player} turns on instant research (operators only).
 */
public final class ResearchCommands {
    /**
     * Each name is both the literal the player types and the action string passed to
     * ResearchTeams, so renaming one changes both.
     */
    private static final String[] TEAM_ACTIONS = {"create", "invite", "accept", "reject", "leave", "kick", "transfer", "disband"};

    private ResearchCommands() {
    }

    public static void register(RegisterCommandsEvent event) {
        var team = Commands.literal("team");
        for (String action : TEAM_ACTIONS) {
            // With no argument the action gets an empty string; greedyString takes the whole rest
            // of the line, spaces included, so no node can follow it.
            team.then(Commands.literal(action)
                    .executes(context -> ResearchTeams.executeCommand(context, action, ""))
                    .then(Commands.argument("argument", StringArgumentType.greedyString())
                            .suggests((context, builder) -> {
                                // getPlayerOrException throws when a non-player source, such as
                                // the console, asks for suggestions.
                                ResearchTeams.suggestTargets(context.getSource().getPlayerOrException(), action, builder);
                                return builder.buildFuture();
                            })
                            .executes(context -> ResearchTeams.executeCommand(context, action,
                                    StringArgumentType.getString(context, "argument")))));
        }
        LiteralArgumentBuilder<CommandSourceStack> dev = Commands.literal("dev");
        // Putting requires on dev hides and blocks all three subcommands for sources below
        // permission level 2.
        dev.requires(source -> source.hasPermission(2))
                .then(Commands.literal("technology").executes(context -> {
                    ResearchDevelopmentMode.enableTechnology(context.getSource().getPlayerOrException());
                    return enabled(context.getSource());
                }))
                .then(Commands.literal("item").executes(context -> {
                    // When enableHeldItem returns false, a failure message is sent and 0 is
                    // returned, so the command counts as failed.
                    if (ResearchDevelopmentMode.enableHeldItem(context.getSource().getPlayerOrException())) return enabled(context.getSource());
                    context.getSource().sendFailure(Component.translatable("research.data_energistics.wrong_item"));
                    return 0;
                }))
                .then(Commands.literal("player").executes(context -> {
                    ResearchDevelopmentMode.enablePlayerResearch(context.getSource().getPlayerOrException());
                    return enabled(context.getSource());
                }));
        // Both subtrees hang under the single research root, so team and dev are never top-level
        // commands.
        event.getDispatcher().register(Commands.literal("research").then(team).then(dev));
    }

    /**
     * The true flag on sendSuccess also relays the message to operators and the log; returning 1
     * marks the command as succeeded.
     */
    private static int enabled(CommandSourceStack source) {
        source.sendSuccess(() -> Component.translatable("research.data_energistics.instant_enabled"), true);
        return 1;
    }
}
