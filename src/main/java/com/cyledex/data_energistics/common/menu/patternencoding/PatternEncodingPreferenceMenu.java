/*
 * Lets code reach the preference session of any menu that implements it, through one accessor.
 */
package com.cyledex.data_energistics.common.menu.patternencoding;

/**
 * A pattern encoding menu that holds a preference session (ranking context, click statistics,
 * recipe-type toggle).
 */
public interface PatternEncodingPreferenceMenu {
    PatternEncodingPreferenceSession data_energistics$getPreferenceSession();
}
