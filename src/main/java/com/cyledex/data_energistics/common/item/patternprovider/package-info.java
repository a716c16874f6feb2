/**
 * Marks every type in this package as non-null by default under JSpecify.
 */
@NullMarked
package com.cyledex.data_energistics.common.item.patternprovider;

import org.jspecify.annotations.NullMarked;
