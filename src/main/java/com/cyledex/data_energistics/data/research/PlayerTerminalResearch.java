/*
 * Registers player-scoped research: a base terminal node, a magnet node and four anvil capability
 * nodes, all in PLAYER_UPGRADE scope with no item target. basicNode gives the terminal and the
 * magnet one fixed cost. anvilNode derives each anvil node's id and lang keys from anvilUpgradeId
 * and takes its timing and data from the caller. Every node except the terminal requires TERMINAL,
 * so the terminal is the root of this tree.
 */
package com.cyledex.data_energistics.data.research;

import appeng.api.stacks.AEItemKey;
import appeng.core.definitions.AEItems;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.api.research.RegisterResearchNodesEvent;
import com.cyledex.data_energistics.api.research.ResearchInput;
import com.cyledex.data_energistics.api.research.ResearchNode;
import com.cyledex.data_energistics.api.research.ResearchScope;
import com.cyledex.data_energistics.common.anvil.DigitalAnvilUpgrade;
import com.cyledex.data_energistics.common.data.DEItems;
import com.cyledex.data_energistics.integration.ae.ae2.key.DataKey;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

import org.jspecify.annotations.NullMarked;

/** Registers player-terminal unlocks as player-scoped research nodes. */
@NullMarked
public final class PlayerTerminalResearch {
    /**
     * These are public ids. MAGNET's path nests under TERMINAL's path, as the anvil ids from
     * anvilUpgradeId do.
     */
    public static final ResourceLocation TERMINAL = Data_Energistics.id("player_terminal");
    public static final ResourceLocation MAGNET = Data_Energistics.id("player_terminal/magnet");

    private PlayerTerminalResearch() {}

    /** Registers the base terminal, magnet, and all anvil capabilities. */
    public static void register(RegisterResearchNodesEvent event) {
        // The terminal has no prerequisite, while the magnet and all four anvil nodes name it.
        event.register(basicNode(TERMINAL, "research.data_energistics.player_terminal")
                .icon(ResourceLocation.withDefaultNamespace("crafting_table"))
                .build());
        event.register(basicNode(MAGNET, "research.data_energistics.player_terminal.magnet")
                .icon(Data_Energistics.id("me_vacuum"))
                .requiredPrerequisite(TERMINAL)
                .build());

        // These costs repeat the item-scoped anvil nodes in MeDigitalAnvilResearch value for
        // value, but as separate literals.
        event.register(anvilNode(DigitalAnvilUpgrade.FIXED_PENALTY, 200, 2_000D, 16)
                .input(new ResearchInput(AEItemKey.of(DEItems.DATA_PROCESSOR.get()), 8))
                .input(new ResearchInput(AEItemKey.of(DEItems.DIGISIDIAN_MEMORIZE_INGOT.get()), 4))
                .build());
        event.register(anvilNode(DigitalAnvilUpgrade.UNRESTRICTED_TYPES, 300, 3_000D, 32)
                .input(new ResearchInput(AEItemKey.of(DEItems.DATA_PROCESSOR.get()), 16))
                .build());
        event.register(anvilNode(DigitalAnvilUpgrade.UNRESTRICTED_LEVELS, 400, 4_000D, 48).build());
        event.register(anvilNode(DigitalAnvilUpgrade.COPY_ENCHANTMENTS, 500, 5_000D, 64)
                .input(new ResearchInput(AEItemKey.of(AEItems.QUANTUM_ENTANGLED_SINGULARITY), 2))
                .input(new ResearchInput(AEItemKey.of(DEItems.DATA_PROCESSOR.get()), 16))
                .build());
    }

    /** Returns the research id for a player-terminal anvil upgrade. */
    public static ResourceLocation anvilUpgradeId(DigitalAnvilUpgrade upgrade) {
        // The switch expression has no default, so every DigitalAnvilUpgrade constant needs its
        // own case. For example, COPY_ENCHANTMENTS gives the path
        // "player_terminal/anvil/copy_enchantments".
        return Data_Energistics.id("player_terminal/anvil/" + switch (upgrade) {
            case FIXED_PENALTY -> "fixed_penalty";
            case UNRESTRICTED_TYPES -> "unrestricted_types";
            case UNRESTRICTED_LEVELS -> "unrestricted_levels";
            case COPY_ENCHANTMENTS -> "copy_enchantments";
        });
    }

    /** Builds a player-upgrade node with the shared default cost. */
    private static ResearchNode.Builder basicNode(ResourceLocation id, String translationKey) {
        // The terminal and the magnet share this cost of 16 data, 8 data processors and 4 memorize
        // ingots, plus the fixed builder values 200 and 2000D. Only their icons and prerequisites
        // differ.
        return ResearchNode.builder(id, ResearchScope.PLAYER_UPGRADE, translationKey,
                        translationKey + ".description", 200, 2_000D)
                .input(new ResearchInput(DataKey.of(), 16))
                .input(new ResearchInput(AEItemKey.of(DEItems.DATA_PROCESSOR.get()), 8))
                .input(new ResearchInput(AEItemKey.of(DEItems.DIGISIDIAN_MEMORIZE_INGOT.get()), 4));
    }

    /** Derives lang keys from the id path, turning path separators into dots. */
    private static ResearchNode.Builder anvilNode(DigitalAnvilUpgrade upgrade, int ticks, double raw, long data) {
        var id = anvilUpgradeId(upgrade);
        // Example: FIXED_PENALTY's path "player_terminal/anvil/fixed_penalty" gives the key
        // "research.data_energistics.player_terminal.anvil.fixed_penalty" and, with ".description"
        // appended, its description key.
        var key = "research.data_energistics." + id.getPath().replace('/', '.');
        // The anvil icon and the TERMINAL prerequisite are set here, so callers add only their
        // extra item inputs.
        return ResearchNode.builder(id, ResearchScope.PLAYER_UPGRADE, key,
                        key + ".description", ticks, raw)
                .icon(Data_Energistics.id("me_digital_anvil"))
                .requiredPrerequisite(TERMINAL)
                .input(new ResearchInput(DataKey.of(), data));
    }
}
