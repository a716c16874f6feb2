package com.cyledex.data_energistics.common.part.patternprovider;

import appeng.api.parts.IPartItem;
import appeng.parts.crafting.PatternProviderPart;

/**
 * The adaptive pattern provider on a cable bus; an AE2 pattern provider part turns into it with its patterns.
 */
public class AdaptivePatternProviderPart extends PatternProviderPart {
    public AdaptivePatternProviderPart(IPartItem<?> partItem) {
        super(partItem);
    }
}
