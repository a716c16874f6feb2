/**
 * Treats every type in this package as non-null by default.
 */
@NullMarked
package com.cyledex.data_energistics.common.terminal.player.transfer;

import org.jspecify.annotations.NullMarked;
