/**
 * Makes every type in this package non-null by default under JSpecify.
 */
@NullMarked
package com.cyledex.data_energistics.common.menu.crafting;

import org.jspecify.annotations.NullMarked;
