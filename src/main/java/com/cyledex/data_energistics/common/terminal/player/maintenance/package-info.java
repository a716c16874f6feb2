/**
 * Makes types in this maintenance package non-null by default, following JSpecify.
 */
@NullMarked
package com.cyledex.data_energistics.common.terminal.player.maintenance;

import org.jspecify.annotations.NullMarked;
