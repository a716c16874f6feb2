/**
 * Makes types in this package non-null by default, per JSpecify.
 */
@NullMarked
package com.cyledex.data_energistics.common.block.orbital;

import org.jspecify.annotations.NullMarked;
