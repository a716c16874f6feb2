package com.cyledex.data_energistics.client.gui.patternencoding.upload;

import org.jspecify.annotations.NullMarked;

/// Client-side commands from a native upload panel.
@NullMarked
public interface PatternUploadActions {
    /**
     * A leafId of 0 addresses the provider group row, not a leaf.
     */
    void upload(long groupId, long leafId);

    void rename(long groupId, long leafId, String name);

    void open(long groupId, long leafId);
}
