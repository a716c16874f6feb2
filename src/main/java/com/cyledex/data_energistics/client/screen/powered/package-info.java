/**
 * Makes every type in this package non-null by default under JSpecify.
 */
@NullMarked
package com.cyledex.data_energistics.client.screen.powered;

import org.jspecify.annotations.NullMarked;
