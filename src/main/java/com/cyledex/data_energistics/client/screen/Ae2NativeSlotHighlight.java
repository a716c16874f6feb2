package com.cyledex.data_energistics.client.screen;

/**
 * Marks a screen built on AE2's own screens (the encoding terminal with the mod's additions, the universal terminal's
 * crafting page) whose slots keep AE2's native hover highlight. It has no members.
 */
public interface Ae2NativeSlotHighlight {
}
