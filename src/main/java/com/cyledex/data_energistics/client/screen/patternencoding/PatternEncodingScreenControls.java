/*
 * Hook a terminal screen implements so its encoding controls get initialized.
 */
package com.cyledex.data_energistics.client.screen.patternencoding;

public interface PatternEncodingScreenControls {
    void data_energistics$initializeEncodingControls();
}
