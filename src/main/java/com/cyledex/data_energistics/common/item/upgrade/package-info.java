/**
 * Makes every type in this package non-null by default under JSpecify.
 */
@NullMarked
package com.cyledex.data_energistics.common.item.upgrade;

import org.jspecify.annotations.NullMarked;
