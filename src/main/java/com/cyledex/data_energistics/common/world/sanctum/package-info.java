/**
 * Makes every type in this package non-null by default.
 */
@NullMarked
package com.cyledex.data_energistics.common.world.sanctum;

import org.jspecify.annotations.NullMarked;
