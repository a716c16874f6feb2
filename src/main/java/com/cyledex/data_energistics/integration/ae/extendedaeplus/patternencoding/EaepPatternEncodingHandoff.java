/*
 * Declares a begin callback and a finish callback for an encode handoff; each one takes a flag
 * saying whether the action encodes.
 */
package com.cyledex.data_energistics.integration.ae.extendedaeplus.patternencoding;

public interface EaepPatternEncodingHandoff {
    void data_energistics$beginEaepEncodeHandoff(boolean encodeAction);

    void data_energistics$finishEaepEncodeHandoff(boolean encodeAction);
}
