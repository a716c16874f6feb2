/*
 * Contract with two steps for a multiblock pattern transfer request: resolve the request to a
 * recipe view, or apply it to a pattern-encoding transfer target.
 */
package com.cyledex.data_energistics.common.multiblock.transfer;

import com.cyledex.data_energistics.common.menu.patternencoding.PatternEncodingMultiblockTransferTarget;
import com.cyledex.data_energistics.common.multiblock.preview.catalog.MultiblockRecipeView;

public interface PatternEncodingMultiblockTransfer {
    MultiblockRecipeView resolveRecipe(MultiblockPatternTransferRequest request);

    void transfer(MultiblockPatternTransferRequest request, PatternEncodingMultiblockTransferTarget target);
}
