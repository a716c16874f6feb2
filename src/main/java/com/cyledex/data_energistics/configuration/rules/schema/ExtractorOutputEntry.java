package com.cyledex.data_energistics.configuration.rules.schema;

import com.cyledex.data_energistics.api.production.rule.OutputAmountMode;
import com.cyledex.data_energistics.api.production.rule.OutputFamily;
import com.cyledex.data_energistics.api.production.rule.OutputKeyKind;

/**
 * One data extractor output rule as the config file holds it. Empty weapon lists match any weapon and an empty target
 * list any mob; the output is the key outputId of keyKind, in the amount the mode gives.
 */
public record ExtractorOutputEntry(
        String[] weaponItems,
        String[] weaponTags,
        String[] targetEntityIds,
        OutputFamily outputFamily,
        OutputKeyKind keyKind,
        String outputId,
        OutputAmountMode amountMode,
        long amount) {
}
