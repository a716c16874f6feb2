/**
 * Makes every type in this package non-null by default.
 */
@NullMarked
package com.cyledex.data_energistics.mixin.library.ldlib2.ae2;

import org.jspecify.annotations.NullMarked;
