package com.cyledex.data_energistics.configuration.rules.schema;

import com.cyledex.data_energistics.api.production.rule.OutputAmountMode;
import com.cyledex.data_energistics.api.production.rule.OutputFamily;
import com.cyledex.data_energistics.api.production.rule.OutputKeyKind;
import com.cyledex.data_energistics.configuration.rules.DataExtractorRuleTable;

/**
 * One mimetic carrier rule as the config file holds it: the inputs of a data type that record an id, how much each
 * input advances the record and how much it needs, and the output the recorded carrier then yields.
 */
public record MimeticCarrierEntry(
        DataExtractorRuleTable.DataType dataType,
        String[] inputIds,
        String recordedId,
        float progressPerInput,
        float requirement,
        OutputFamily outputFamily,
        OutputKeyKind keyKind,
        String outputId,
        OutputAmountMode amountMode,
        long amount) {
}
