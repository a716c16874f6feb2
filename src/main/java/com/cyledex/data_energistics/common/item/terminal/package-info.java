/**
 * Makes every type in this package non-null by default under JSpecify.
 */
@NullMarked
package com.cyledex.data_energistics.common.item.terminal;

import org.jspecify.annotations.NullMarked;
