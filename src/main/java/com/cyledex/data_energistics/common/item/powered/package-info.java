/**
 * Makes types in this package non-null by default under JSpecify.
 */
@NullMarked
package com.cyledex.data_energistics.common.item.powered;

import org.jspecify.annotations.NullMarked;
