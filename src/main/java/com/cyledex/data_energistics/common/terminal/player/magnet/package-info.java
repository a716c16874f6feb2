/**
 * Treats every type in this package as non-null unless annotated otherwise.
 */
@NullMarked
package com.cyledex.data_energistics.common.terminal.player.magnet;

import org.jspecify.annotations.NullMarked;
