/**
 * Makes all type uses in this package non-null by default under JSpecify.
 */
@NullMarked
package com.cyledex.data_energistics.common.effect;

import org.jspecify.annotations.NullMarked;
