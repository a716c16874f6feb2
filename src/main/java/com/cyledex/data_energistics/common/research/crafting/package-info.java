/**
 * Makes unannotated types in this package non-null by default under JSpecify.
 */
@NullMarked
package com.cyledex.data_energistics.common.research.crafting;

import org.jspecify.annotations.NullMarked;
