/**
 * Makes types in this package non-null by default, per JSpecify.
 */
@NullMarked
package com.cyledex.data_energistics.common.block.digitalsupply;

import org.jspecify.annotations.NullMarked;
