/**
 * Makes every type in this package non-null by default.
 */
@NullMarked
package com.cyledex.data_energistics.mixin.library.ftblibrary;

import org.jspecify.annotations.NullMarked;
