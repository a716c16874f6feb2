package com.cyledex.data_energistics.common.menu.patternencoding;

/**
 * A pattern encoding menu that a multiblock pattern transfer can fill.
 */
public interface PatternEncodingMultiblockTransferTarget {
}
