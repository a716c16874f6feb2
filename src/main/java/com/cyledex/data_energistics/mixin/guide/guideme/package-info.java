/**
 * Makes every type in this package non-null by default.
 */
@NullMarked
package com.cyledex.data_energistics.mixin.guide.guideme;

import org.jspecify.annotations.NullMarked;
