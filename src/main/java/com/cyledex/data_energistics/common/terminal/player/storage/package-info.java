/**
 * Makes types in the storage package non-null by default.
 */
@NullMarked
package com.cyledex.data_energistics.common.terminal.player.storage;

import org.jspecify.annotations.NullMarked;
