/*
 * Registers the research nodes for the weapon platform on a RegisterResearchNodesEvent, building a
 * prerequisite tree under PlatformChipUpgrades.ROOT. Chip upgrades, abilities, domain expansion
 * and shield tiers target the complexified_biochips item. Floating-gun forms target
 * digital_floating_gun and exclude one another. Most nodes come from node, which sets costs from a
 * basic or advanced flag, while shield tiers build their own scaled costs.
 */
package com.cyledex.data_energistics.data.research;

import appeng.api.stacks.AEItemKey;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.api.research.RegisterResearchNodesEvent;
import com.cyledex.data_energistics.api.research.ResearchInput;
import com.cyledex.data_energistics.api.research.ResearchNode;
import com.cyledex.data_energistics.api.research.ResearchScope;
import com.cyledex.data_energistics.api.research.ResearchTarget;
import com.cyledex.data_energistics.common.data.DEItems;
import com.cyledex.data_energistics.common.weapon.platform.domain.StasisDomainSavedData;
import com.cyledex.data_energistics.common.weapon.platform.model.GunForm;
import com.cyledex.data_energistics.common.weapon.platform.model.PlatformAbility;
import com.cyledex.data_energistics.common.weapon.platform.model.PlatformChipUpgrades;
import com.cyledex.data_energistics.common.weapon.platform.shield.ShieldUpgrades;
import com.cyledex.data_energistics.integration.ae.ae2.key.DataKey;

import net.minecraft.resources.ResourceLocation;

public final class WeaponPlatformResearch {
    private WeaponPlatformResearch() {}

    public static void register(final RegisterResearchNodesEvent event) {
        // Every node except the gun forms targets this chip item.
        final ResourceLocation chip = Data_Energistics.id("complexified_biochips");
        event.register(node(PlatformChipUpgrades.ROOT, chip, true)
            .icon(Data_Energistics.id("digital_weapon_platform"))
            .build());
        // These three upgrades are the only nodes built with the basic cost, and all of them
        // require ROOT.
        for (final var id : new ResourceLocation[]{
            PlatformChipUpgrades.CAPACITY_I,
            PlatformChipUpgrades.COOLING_I,
            PlatformChipUpgrades.HUD
        }) {
            event.register(node(id, chip, false)
                .requiredPrerequisite(PlatformChipUpgrades.ROOT)
                .build());
        }
        // Two chains follow: CAPACITY_I to CAPACITY_II to PLATFORM, and COOLING_I to COOLING_II.
        event.register(node(PlatformChipUpgrades.CAPACITY_II, chip, true)
            .requiredPrerequisite(PlatformChipUpgrades.CAPACITY_I)
            .build());
        event.register(node(PlatformChipUpgrades.COOLING_II, chip, true)
            .requiredPrerequisite(PlatformChipUpgrades.COOLING_I)
            .build());
        event.register(node(PlatformChipUpgrades.PLATFORM, chip, true)
            .requiredPrerequisite(PlatformChipUpgrades.CAPACITY_II)
            .build());
        event.register(node(PlatformChipUpgrades.REBOOT, chip, true)
            .requiredPrerequisite(PlatformChipUpgrades.ROOT)
            .build());
        event.register(node(PlatformChipUpgrades.EFFECT_SUPPRESSION, chip, true)
            .requiredPrerequisite(PlatformChipUpgrades.ROOT)
            .build());
        // Each ability requires ROOT, except MOVEMENT_PROTECTION, which requires the FLIGHT
        // ability's research instead.
        for (final var ability : PlatformAbility.values()) {
            event.register(node(ability.research, chip, true)
                .requiredPrerequisite(ability == PlatformAbility.MOVEMENT_PROTECTION
                    ? PlatformAbility.FLIGHT.research
                    : PlatformChipUpgrades.ROOT)
                .build());
        }
        // Domain expansion can only follow the DOMAIN ability's research.
        event.register(node(StasisDomainSavedData.EXPANSION, chip, true)
            .requiredPrerequisite(PlatformAbility.DOMAIN.research)
            .build());

        // Each shield tier scales cost with its position in the line and requires the previous tier.
        for (final var line : ShieldUpgrades.LINES) {
            for (var index = 0; index < line.size(); index++) {
                final var id = line.get(index);
                final var tier = index + 1;
                // Example: the third tier (index 2) costs 1200 ticks at 12000 AE per tick, 96 data
                // and 48 data processors; the first tier requires the SHIELD ability's research.
                final var researchTicks = 400 * tier;
                final var aePerTick = 4000 * tier;
                // Same key scheme as node: an ID path of a/b gives research.data_energistics.a.b.
                final var key = "research.data_energistics." + id.getPath().replace('/', '.');
                event.register(
                    ResearchNode.builder(id, ResearchScope.ITEM_UPGRADE, key, key + ".description", researchTicks, aePerTick)
                        .target(ResearchTarget.item(chip))
                        .icon(Data_Energistics.id("digital_weapon_platform"))
                        .input(new ResearchInput(DataKey.of(), 32L * tier))
                        .input(new ResearchInput(
                            AEItemKey.of(DEItems.DATA_PROCESSOR.get()),
                            16L * tier))
                        .requiredPrerequisite(index == 0
                            ? PlatformAbility.SHIELD.research
                            : line.get(index - 1))
                        .build()
                );
            }
        }

        final var gun = Data_Energistics.id("digital_floating_gun");
        for (final var form : GunForm.values()) {
            // NORMAL gets no research node and is never listed as exclusive.
            if (form == GunForm.NORMAL) {
                continue;
            }
            final var builder = node(form.researchId, gun, true);
            // Each form lists every other non-NORMAL form, so with forms A, B and C, A excludes B
            // and C and the exclusions are mutual.
            for (final var other : GunForm.values()) {
                if (other != GunForm.NORMAL && other != form) {
                    builder.mutuallyExclusive(other.researchId);
                }
            }
            event.register(builder.build());
        }
    }

    /**
     * The advanced flag doubles every cost: 200 or 400 ticks, 2000 or 4000 AE per tick, 16 or 32
     * data, and 8 or 16 data processors.
     */
    private static ResearchNode.Builder node(
        final ResourceLocation id,
        final ResourceLocation target,
        final boolean advanced
    ) {
        final var key = "research.data_energistics." + id.getPath().replace('/', '.');
        return ResearchNode.builder(
                id,
                ResearchScope.ITEM_UPGRADE,
                key,
                key + ".description",
                advanced ? 400 : 200,
                advanced ? 4000D : 2000D)
            .target(ResearchTarget.item(target))
            .icon(Data_Energistics.id("digital_floating_gun"))
            .input(new ResearchInput(DataKey.of(), advanced ? 32L : 16L))
            .input(new ResearchInput(
                AEItemKey.of(DEItems.DATA_PROCESSOR.get()),
                advanced ? 16L : 8L));
    }
}
