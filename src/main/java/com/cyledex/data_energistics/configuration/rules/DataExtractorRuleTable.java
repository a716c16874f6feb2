package com.cyledex.data_energistics.configuration.rules;

import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.api.production.rule.DataProductionRule;
import com.cyledex.data_energistics.api.production.rule.DataProductionRuleSet;
import com.cyledex.data_energistics.api.production.rule.OutputKeyKind;
import com.cyledex.data_energistics.api.registry.production.DataProductionResourceRegistration;
import com.cyledex.data_energistics.common.plugin.PluginRegistries;
import com.cyledex.data_energistics.configuration.rules.schema.ExtractorOutputEntry;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

/**
 * The data extractor's output rules, built from the config's entries. An entry whose ids do not parse, whose output
 * names no known key of its kind, or whose amount is negative is refused with a warning; the others apply.
 */
@NullMarked
public final class DataExtractorRuleTable {
    private static volatile DataExtractorRuleTable current = new DataExtractorRuleTable(List.of());

    private final List<ExtractorRule> extractorRules;

    /**
     * What a mimetic carrier records.
     */
    public enum DataType {
        BIOLOGY,
        ORE,
        CROP
    }

    private DataExtractorRuleTable(List<ExtractorRule> extractorRules) {
        this.extractorRules = List.copyOf(extractorRules);
    }

    public static DataExtractorRuleTable current() {
        return current;
    }

    /**
     * Builds the table from the entries and makes it the current one.
     */
    public static DataExtractorRuleTable load(ExtractorOutputEntry[] entries) {
        List<ExtractorRule> rules = new ArrayList<>();
        for (int index = 0; index < entries.length; index++) {
            try {
                rules.add(ExtractorRule.of(entries[index]));
            } catch (IllegalArgumentException exception) {
                Data_Energistics.LOGGER.warn("Data extractor output entry {} refused: {}", index, exception.getMessage());
            }
        }
        current = new DataExtractorRuleTable(rules);
        return current;
    }

    /**
     * The rules of every entry that the weapon and the target match, in entry order.
     */
    public DataProductionRuleSet extractorRules(ItemStack weapon, ResourceLocation targetId) {
        List<DataProductionRule> matched = new ArrayList<>();
        for (ExtractorRule rule : extractorRules) {
            if (rule.matches(weapon, targetId)) {
                matched.add(rule.rule());
            }
        }
        return matched.isEmpty() ? DataProductionRuleSet.empty() : new DataProductionRuleSet(matched);
    }

    public int size() {
        return extractorRules.size();
    }

    private record ExtractorRule(Set<ResourceLocation> weaponItems, List<TagKey<Item>> weaponTags,
                                 Set<ResourceLocation> targets, DataProductionRule rule) {
        static ExtractorRule of(ExtractorOutputEntry entry) {
            List<TagKey<Item>> tags = new ArrayList<>();
            for (ResourceLocation tag : ids(entry.weaponTags())) {
                tags.add(TagKey.create(Registries.ITEM, tag));
            }
            ResourceLocation outputId = id(entry.outputId());
            AEKey key = resolve(entry.keyKind(), outputId);
            if (key == null) {
                throw new IllegalArgumentException("no " + entry.keyKind() + " key " + outputId);
            }
            return new ExtractorRule(ids(entry.weaponItems()), tags, ids(entry.targetEntityIds()),
                    new DataProductionRule(entry.outputFamily(), key, entry.amountMode(), entry.amount()));
        }

        boolean matches(ItemStack weapon, ResourceLocation targetId) {
            boolean anyWeapon = weaponItems.isEmpty() && weaponTags.isEmpty();
            boolean weaponMatches = anyWeapon || weaponItems.contains(BuiltInRegistries.ITEM.getKey(weapon.getItem()))
                    || weaponTags.stream().anyMatch(weapon::is);
            return weaponMatches && (targets.isEmpty() || targets.contains(targetId));
        }
    }

    private static Set<ResourceLocation> ids(String[] values) {
        Set<ResourceLocation> ids = new LinkedHashSet<>();
        for (String value : values) {
            ids.add(id(value));
        }
        return ids;
    }

    private static ResourceLocation id(String value) {
        ResourceLocation id = ResourceLocation.tryParse(value.strip());
        if (id == null || value.isBlank()) {
            throw new IllegalArgumentException("invalid id '" + value + "'");
        }
        return id;
    }

    private static @Nullable AEKey resolve(OutputKeyKind kind, ResourceLocation id) {
        return switch (kind) {
            case ITEM -> BuiltInRegistries.ITEM.containsKey(id) ? AEItemKey.of(BuiltInRegistries.ITEM.get(id)) : null;
            case FLUID -> BuiltInRegistries.FLUID.containsKey(id) ? AEFluidKey.of(BuiltInRegistries.FLUID.get(id)) : null;
            case RESOURCE -> {
                DataProductionResourceRegistration registration = PluginRegistries.COMMON.dataProduction.get(id);
                yield registration == null ? null : registration.key();
            }
        };
    }
}
