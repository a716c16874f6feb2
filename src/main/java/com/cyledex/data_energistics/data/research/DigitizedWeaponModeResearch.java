/*
 * Registers the three crossbow weapon modes as item-upgrade research nodes on the star_shard item.
 * node supplies each mode's id, lang keys, the shared timing values and the target from a
 * MatterConvergingCrossbowMode constant. register then adds a distinct icon and input list to each
 * builder and registers it. None of the three modes declares a prerequisite on another.
 */
package com.cyledex.data_energistics.data.research;

import appeng.api.stacks.AEItemKey;
import appeng.api.util.AEColor;
import appeng.core.definitions.AEBlocks;
import appeng.core.definitions.AEItems;
import appeng.core.definitions.AEParts;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.api.research.RegisterResearchNodesEvent;
import com.cyledex.data_energistics.api.research.ResearchInput;
import com.cyledex.data_energistics.api.research.ResearchNode;
import com.cyledex.data_energistics.api.research.ResearchScope;
import com.cyledex.data_energistics.api.research.ResearchTarget;
import com.cyledex.data_energistics.common.data.DEItems;
import com.cyledex.data_energistics.common.item.powered.MatterConvergingCrossbowMode;
import com.cyledex.data_energistics.integration.ae.ae2.key.DataKey;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;

import org.jspecify.annotations.NullMarked;

/** Registers the three weapon modes as ME Star Shard upgrades. */
@NullMarked
public final class DigitizedWeaponModeResearch {
    /**
     * All three modes target this one item rather than a tool of their own.
     */
    private static final ResourceLocation TARGET = Data_Energistics.id("star_shard");
    /**
     * mode.nameKey() is appended to this prefix to form the name key, and the description key is
     * that key plus ".description".
     */
    private static final String NAME_PREFIX = "research.data_energistics.weapon_mode.";
    /**
     * These two values are shared by all three modes, so changing either one changes every mode's
     * research alike.
     */
    private static final int RESEARCH_TICKS = 200;
    private static final double AE_PER_TICK = 2_000D;

    private DigitizedWeaponModeResearch() {}

    /** Registers all weapon modes. */
    public static void register(RegisterResearchNodesEvent event) {
        // The data cost rises across the modes, from 16 for grenade to 27 for rail and 34 for
        // crossbow, while each mode takes 16 fluix aggregate crystal processors.
        var grenade = node(MatterConvergingCrossbowMode.GRENADE)
                .icon(ResourceLocation.withDefaultNamespace("tnt"))
                .input(new ResearchInput(AEItemKey.of(AEItems.MATTER_CANNON), 1))
                .input(new ResearchInput(AEItemKey.of(Items.DROPPER), 4))
                .input(new ResearchInput(AEItemKey.of(DEItems.FLUIX_AGGREGATE_CRYSTAL_PROCESSOR.get()), 16))
                .input(new ResearchInput(AEItemKey.of(AEItems.ANNIHILATION_CORE), 8))
                .input(new ResearchInput(AEItemKey.of(AEItems.QUANTUM_ENTANGLED_SINGULARITY), 2))
                .input(new ResearchInput(DataKey.of(), 16));
        event.register(grenade.build());

        // Rail is the only mode without a matter cannon input; it uses an ME vacuum, a condenser
        // and beam formers instead.
        var rail = node(MatterConvergingCrossbowMode.RAIL)
                .icon(ResourceLocation.withDefaultNamespace("lightning_rod"))
                .input(new ResearchInput(AEItemKey.of(DEItems.ME_VACUUM.get()), 1))
                .input(new ResearchInput(AEItemKey.of(DEItems.FLUIX_AGGREGATE_CRYSTAL_PROCESSOR.get()), 16))
                .input(new ResearchInput(AEItemKey.of(AEBlocks.CONDENSER), 2))
                .input(new ResearchInput(AEItemKey.of(DEItems.ME_BEAM_FORMER.get()), 3))
                .input(new ResearchInput(AEItemKey.of(DEItems.DATA_PROCESSOR.get()), 7))
                .input(new ResearchInput(DataKey.of(), 27));
        event.register(rail.build());

        // Crossbow has the longest input list, with eight entries including 27 data processors,
        // transparent covered cable and memorize ingots.
        var crossbow = node(MatterConvergingCrossbowMode.CROSSBOW)
                .icon(ResourceLocation.withDefaultNamespace("crossbow"))
                .input(new ResearchInput(AEItemKey.of(AEItems.MATTER_CANNON), 1))
                .input(new ResearchInput(AEItemKey.of(Items.STRING), 17))
                .input(new ResearchInput(AEItemKey.of(DEItems.FLUIX_AGGREGATE_CRYSTAL_PROCESSOR.get()), 16))
                .input(new ResearchInput(AEItemKey.of(AEParts.COVERED_CABLE.item(AEColor.TRANSPARENT)), 6))
                .input(new ResearchInput(AEItemKey.of(AEParts.LEVEL_EMITTER), 1))
                .input(new ResearchInput(AEItemKey.of(DEItems.DATA_PROCESSOR.get()), 27))
                .input(new ResearchInput(AEItemKey.of(DEItems.DIGISIDIAN_MEMORIZE_INGOT.get()), 6))
                .input(new ResearchInput(DataKey.of(), 34));
        event.register(crossbow.build());
    }

    /**
     * Sets no icon and no inputs; register adds both for each mode.
     */
    private static ResearchNode.Builder node(MatterConvergingCrossbowMode mode) {
        var key = NAME_PREFIX + mode.nameKey();
        // The id comes from the mode constant itself, so no separate id table is kept here.
        return ResearchNode.builder(mode.researchId(), ResearchScope.ITEM_UPGRADE,
                key, key + ".description", RESEARCH_TICKS, AE_PER_TICK)
                .target(ResearchTarget.item(TARGET));
    }
}
