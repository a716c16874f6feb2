package com.cyledex.data_energistics.common.network.packets.patternencoding;

/** Where an upload to a pattern provider was asked for. */
public enum PatternUploadSource {
    /** This mod's upload panel or the player terminal. */
    DATA_ENERGISTICS
}
