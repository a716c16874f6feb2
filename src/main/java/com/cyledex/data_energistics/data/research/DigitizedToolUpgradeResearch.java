/*
 * Builds the item-upgrade research tree for the powered data tools and the light saber. The public
 * register fans out through tool, ability, levels and the six-argument register overload. Every
 * node passes through node, which derives the id, lang keys and a three-part cost from an item
 * name, a capability path and base data and processor amounts. Tiered families are chained so that
 * each tier after the first requires the one before it, and five abilities require their tool's
 * data_flow node.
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
import com.cyledex.data_energistics.common.data.DEItems;
import com.cyledex.data_energistics.common.item.powered.PoweredToolResearch;
import com.cyledex.data_energistics.integration.ae.ae2.key.DataKey;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

import org.jspecify.annotations.NullMarked;

/** Research nodes for digitized tool upgrade cards and data-flow capabilities. */
@NullMarked
public final class DigitizedToolUpgradeResearch {
    private DigitizedToolUpgradeResearch() {}

    /** Registers all digitized tool upgrade families and abilities. */
    public static void register(RegisterResearchNodesEvent event) {
        // The arguments after the name are base data, base processors, then the damage, mining and
        // speed flags; the cutting knife and trident pass all false, so they get only energy tiers
        // and a data_flow node.
        tool(event, "data_crystal_sword", 16, 8, true, false, true);
        tool(event, "data_crystal_axe", 18, 10, true, true, true);
        tool(event, "data_crystal_pickaxe", 20, 12, true, true, true);
        tool(event, "data_crystal_hoe", 18, 10, true, true, true);
        tool(event, "data_crystal_shovel", 18, 10, true, true, true);
        tool(event, "data_crystal_cutting_knife", 16, 8, false, false, false);
        tool(event, "data_light_saber", 24, 16, true, false, true);
        tool(event, "data_sanctifier", 32, 20, true, false, true);
        tool(event, "data_trident", 24, 16, false, false, false);
        // The last flag makes the ability require its tool's data_flow node; the cutting knife and
        // trident field abilities pass false, and no ability is registered here for the light
        // saber or the sanctifier.
        ability(event, PoweredToolResearch.CRYSTAL_SWORD, 16, 8, true);
        ability(event, PoweredToolResearch.CRYSTAL_AXE, 18, 10, true);
        ability(event, PoweredToolResearch.CRYSTAL_PICKAXE, 20, 12, true);
        ability(event, PoweredToolResearch.CRYSTAL_HOE, 18, 10, true);
        ability(event, PoweredToolResearch.CRYSTAL_SHOVEL, 18, 10, true);
        ability(event, PoweredToolResearch.CRYSTAL_CUTTING_KNIFE, 16, 8, false);
        ability(event, PoweredToolResearch.TRIDENT_FIELD, 24, 16, false);
        // The light saber gets no data_flow node from tool, and these saber-only nodes declare no
        // prerequisites apart from the orbit tiers chaining to each other.
        register(event, "data_light_saber", "digitization", 24, 16, DEItems.CARD_SABER_ENERGY.get());
        // The four orbit tiers cost 16, 32, 48 and 64 data and 8, 16, 24 and 32 processors; they
        // take 1 to 4 saber energy cards, because node reads the card count from the tier number.
        levels(event, "data_light_saber", "orbit", 4, 16, 8, DEItems.CARD_SABER_ENERGY.get());
        register(event, "data_light_saber", "dual_orbit", 24, 16, DEItems.CARD_SABER_ENERGY.get());
    }

    /** Registers the compatible energy, speed, effect, and data-flow families for one powered tool. */
    private static void tool(RegisterResearchNodesEvent event, String item, long data, int processors,
            boolean damage, boolean mining, boolean speed) {
        // Every tool gets energy tiers. Speed tiers use the same base cost but take AE speed cards
        // instead.
        levels(event, item, "energy", 3, data, processors, AEItems.ENERGY_CARD);
        if (speed) {
            levels(event, item, "speed", 3, data, processors, AEItems.SPEED_CARD);
        }
        if (damage) {
            register(event, item, "damage", data, processors, DEItems.CARD_SABER_ENERGY.get());
        }
        if (mining) {
            register(event, item, "mining_speed", data, processors, DEItems.CARD_SABER_ENERGY.get());
        }
        // The light saber and the sanctifier get no data_flow node, so any node naming their
        // data_flow as a prerequisite would be rejected as missing when the catalog is published.
        if (!item.equals("data_light_saber") && !item.equals("data_sanctifier")) {
            register(event, item, "data_flow", data, processors, DEItems.CARD_SABER_ENERGY.get());
        }
    }

    /**
     * Registers tiers 1 to maximum of one capability under "capability/level" ids, scaling both
     * data and processors linearly with the tier.
     */
    private static void levels(RegisterResearchNodesEvent event, String item, String capability,
            int maximum, long data, int processors, ItemLike card) {
        for (int level = 1; level <= maximum; level++) {
            // Example: pickaxe energy with base 20 data and 12 processors gives tier 3 a cost of
            // 60 data, 36 processors and 3 energy cards; node parses the card count back from
            // "energy/3".
            var node = node(item, capability + "/" + level, data * level, processors * level, card);
            // Tier 1 is the root of the chain, and each later tier names the previous tier's id,
            // so the tiers unlock strictly in order.
            if (level > 1) {
                node.requiredPrerequisite(PoweredToolResearch.id(item, capability + "/" + (level - 1)));
            }
            event.register(node.build());
        }
    }

    /** Registers an ability, requiring the tool's data flow first when needsStorage is set. */
    private static void ability(RegisterResearchNodesEvent event, ResourceLocation id,
            long data, int processors, boolean needsStorage) {
        // The id path needs at least three slash-separated segments. The second is used as the
        // tool item name and the third as the capability; a shorter path throws
        // ArrayIndexOutOfBoundsException, and any segments after the third are ignored.
        var parts = id.getPath().split("/");
        var node = node(parts[1], parts[2], data, processors, DEItems.CARD_SABER_ENERGY.get());
        // The data_flow id is rebuilt from the same item segment, so it matches a node from tool
        // only when that segment equals the item name passed to tool.
        if (needsStorage) {
            node.requiredPrerequisite(PoweredToolResearch.id(parts[1], "data_flow"));
        }
        event.register(node.build());
    }

    private static void register(RegisterResearchNodesEvent event, String item, String capability,
            long data, int processors, ItemLike card) {
        // Single-tier capabilities contain no slash, so node gives them a card count of 1.
        event.register(node(item, capability, data, processors, card).build());
    }

    /** Builds one consistently scaled upgrade or ability node with stable lang keys. */
    private static ResearchNode.Builder node(String item, String capability, long data,
            int processors, ItemLike card) {
        // Lang keys come from the id path with slashes turned into dots; for example, path "a/b/c"
        // gives "research.data_energistics.a.b.c", and the description key appends ".description".
        var id = PoweredToolResearch.id(item, capability);
        var key = "research.data_energistics." + id.getPath().replace('/', '.');
        // The card count is the number after the capability's last slash, as levels writes it, or
        // 1 when there is no slash.
        var level = capability.contains("/") ? Integer.parseInt(capability.substring(capability.lastIndexOf('/') + 1)) : 1;
        // Every node here uses item-upgrade scope and the fixed builder values 200 and 2000D, and
        // it uses the tool item as both its icon and its target. The inputs are the card scaled by
        // tier, the data processors and the data amount.
        return ResearchNode.builder(id, ResearchScope.ITEM_UPGRADE, key, key + ".description",
                200, 2000D).icon(Data_Energistics.id(item)).target(ResearchTarget.item(Data_Energistics.id(item)))
                .input(new ResearchInput(AEItemKey.of(card), level))
                .input(new ResearchInput(AEItemKey.of(DEItems.DATA_PROCESSOR.get()), processors))
                .input(new ResearchInput(DataKey.of(), data));
    }
}
