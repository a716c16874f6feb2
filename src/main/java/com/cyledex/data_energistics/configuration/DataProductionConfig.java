package com.cyledex.data_energistics.configuration;

import appeng.api.stacks.AEKey;

import com.cyledex.data_energistics.api.production.rule.OutputAmountMode;
import com.cyledex.data_energistics.api.production.rule.OutputFamily;
import com.cyledex.data_energistics.api.production.rule.OutputKeyKind;
import com.cyledex.data_energistics.api.registry.production.DataProductionResourceRegistration;
import com.cyledex.data_energistics.common.plugin.PluginRegistries;
import com.cyledex.data_energistics.configuration.rules.DataExtractorRuleTable;
import com.cyledex.data_energistics.configuration.rules.schema.DataProductionRuleConfigurationAdapter;
import com.cyledex.data_energistics.configuration.rules.schema.ExtractorOutputEntry;
import com.cyledex.data_energistics.configuration.rules.schema.MimeticCarrierEntry;

import com.cyledex.data_energistics.integration.ae.ae2.key.DataFlowKey;
import com.cyledex.data_energistics.integration.ae.ae2.key.DataKey;
import com.cyledex.data_energistics.integration.ae.ae2.key.EchoKey;
import com.cyledex.data_energistics.integration.ae.ae2.key.ExperienceKey;
import com.cyledex.data_energistics.integration.ae.ae2.key.StellarFluxKey;

import dev.toma.configuration.Configuration;
import dev.toma.configuration.config.Config;
import dev.toma.configuration.config.ConfigHolder;
import dev.toma.configuration.config.Configurable;

import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;

/**
 * The data-production rule tables, kept in the config file data_energistics.json.
 */
@Config(id = "data_energistics")
public final class DataProductionConfig {
    private static ConfigHolder<DataProductionConfig> holder;

    @Configurable
    @Configurable.Comment("Rules of the mimetic carriers: what each data type records and yields")
    public MimeticCarrierEntry[] mimeticCarriers = {};

    @Configurable
    @Configurable.Comment("Outputs of a data extractor kill; empty weapon and target lists match any")
    public ExtractorOutputEntry[] extractorOutputs = {
            new ExtractorOutputEntry(new String[0], new String[0], new String[0], OutputFamily.EXPERIENCE,
                    OutputKeyKind.RESOURCE, "data_energistics:experience", OutputAmountMode.VANILLA_EXPERIENCE, 1L),
            new ExtractorOutputEntry(new String[0], new String[0], new String[0], OutputFamily.EXTRA,
                    OutputKeyKind.RESOURCE, "data_energistics:data", OutputAmountMode.CURRENT_HEALTH, 1L)
    };

    /**
     * The entry array adapters first, so the config's arrays find them.
     */
    public static void register() {
        DataProductionRuleConfigurationAdapter.register();
        // The mod's own keys are data-production resources that the rules can name.
        for (AEKey key : new AEKey[]{DataKey.of(), DataFlowKey.of(), EchoKey.of(), ExperienceKey.of(), StellarFluxKey.of()}) {
            PluginRegistries.COMMON.dataProductionResources().register(new DataProductionResourceRegistration(key.getType().getId(), key));
        }
        holder = Configuration.registerConfig(DataProductionConfig.class);
    }

    public static ConfigHolder<DataProductionConfig> holder() {
        return holder;
    }

    /**
     * Builds the rule table once the plugins have registered their data-production resources.
     */
    public static void loadRuleTable(FMLCommonSetupEvent event) {
        DataExtractorRuleTable.load(holder.getConfigInstance().extractorOutputs);
    }
}
