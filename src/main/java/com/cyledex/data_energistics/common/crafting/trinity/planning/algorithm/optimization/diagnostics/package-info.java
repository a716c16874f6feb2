/**
 * Makes every type in this package non-null by default under JSpecify rules.
 */
@NullMarked
package com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.optimization.diagnostics;

import org.jspecify.annotations.NullMarked;
