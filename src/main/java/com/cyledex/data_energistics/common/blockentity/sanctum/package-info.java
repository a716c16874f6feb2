/**
 * Makes every type in this package non-null by default, under JSpecify.
 */
@NullMarked
package com.cyledex.data_energistics.common.blockentity.sanctum;

import org.jspecify.annotations.NullMarked;
