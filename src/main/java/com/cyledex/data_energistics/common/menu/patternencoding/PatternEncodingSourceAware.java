/*
 * Declares two boolean queries with no default bodies, so every implementing menu must answer both
 * itself.
 */
package com.cyledex.data_energistics.common.menu.patternencoding;

/**
 * The two switches of a pattern encoding menu: whether encoded patterns can be uploaded to a
 * provider here, and whether the recipe type is recorded on processing patterns.
 */
public interface PatternEncodingSourceAware {
    boolean data_energistics$isUploadEnabled();

    boolean data_energistics$isPatternSourceEnabled();
}
