/**
 * Types in this package are non-null unless explicitly marked nullable.
 */
@NullMarked
package com.cyledex.data_energistics.common.terminal.player.persistence;

import org.jspecify.annotations.NullMarked;
