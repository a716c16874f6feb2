/**
 * Makes every type in this package non-null by default under JSpecify.
 */
@NullMarked
package com.cyledex.data_energistics.integration.ae.ae2.grid;

import org.jspecify.annotations.NullMarked;
