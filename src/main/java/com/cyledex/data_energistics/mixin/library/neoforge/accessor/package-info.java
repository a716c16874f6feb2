/**
 * Makes every type in this package non-null by default.
 */
@NullMarked
package com.cyledex.data_energistics.mixin.library.neoforge.accessor;

import org.jspecify.annotations.NullMarked;
