/*
 * Registers the four ME Digital Anvil upgrades as item-upgrade research nodes targeting the anvil.
 * node gives each one the upgrade's own research id and translation key, the anvil icon and
 * target, the tick and raw values and a data input. register then appends any extra item inputs.
 * No node names a prerequisite, so the upgrades do not unlock in a chain.
 */
package com.cyledex.data_energistics.data.research;

import appeng.api.stacks.AEItemKey;
import appeng.core.definitions.AEItems;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.api.research.RegisterResearchNodesEvent;
import com.cyledex.data_energistics.api.research.ResearchInput;
import com.cyledex.data_energistics.api.research.ResearchNode;
import com.cyledex.data_energistics.api.research.ResearchScope;
import com.cyledex.data_energistics.api.research.ResearchTarget;
import com.cyledex.data_energistics.common.anvil.DigitalAnvilUpgrade;
import com.cyledex.data_energistics.common.data.DEItems;
import com.cyledex.data_energistics.integration.ae.ae2.key.DataKey;

import net.minecraft.world.level.ItemLike;

/** Registers research nodes that unlock ME Digital Anvil upgrades. */
public final class MeDigitalAnvilResearch {
    private MeDigitalAnvilResearch() {}

    /** Registers the digital anvil upgrade research nodes with increasing data costs. */
    public static void register(RegisterResearchNodesEvent event) {
        // Costs step up evenly across the four upgrades: ticks from 200 to 500, raw from 2000 to
        // 5000 and data from 16 to 64. PlayerTerminalResearch repeats the same upgrades and costs
        // as its own literals under player scope, so changing one does not change the other.
        event.register(node(DigitalAnvilUpgrade.FIXED_PENALTY, 200, 2_000D, 16)
                .input(new ResearchInput(AEItemKey.of(DEItems.DATA_PROCESSOR.get()), 8))
                .input(new ResearchInput(AEItemKey.of(DEItems.DIGISIDIAN_MEMORIZE_INGOT.get()), 4))
                .build());
        event.register(node(DigitalAnvilUpgrade.UNRESTRICTED_TYPES, 300, 3_000D, 32)
                .input(new ResearchInput(AEItemKey.of(DEItems.DATA_PROCESSOR.get()), 16))
                .build());
        // This upgrade is the only one whose sole input is data.
        event.register(node(DigitalAnvilUpgrade.UNRESTRICTED_LEVELS, 400, 4_000D, 48).build());
        event.register(node(DigitalAnvilUpgrade.COPY_ENCHANTMENTS, 500, 5_000D, 64)
                .input(new ResearchInput(AEItemKey.of(AEItems.QUANTUM_ENTANGLED_SINGULARITY), 2))
                .input(new ResearchInput(AEItemKey.of(DEItems.DATA_PROCESSOR.get()), 16))
                .build());
    }

    /** Builds a digital anvil upgrade node that consumes the shared ME data key. */
    private static ResearchNode.Builder node(DigitalAnvilUpgrade upgrade, int ticks, double raw, long data) {
        // The description key is the upgrade's translation key plus ".description".
        return ResearchNode.builder(upgrade.researchId(), ResearchScope.ITEM_UPGRADE,
                        upgrade.translationKey(), upgrade.translationKey() + ".description", ticks, raw)
                .icon(Data_Energistics.id("me_digital_anvil"))
                .target(ResearchTarget.item(Data_Energistics.id("me_digital_anvil")))
                .input(new ResearchInput(DataKey.of(), data));
    }
}
