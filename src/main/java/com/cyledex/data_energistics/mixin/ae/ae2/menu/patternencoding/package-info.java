/**
 * Makes every type in this package non-null unless annotated nullable.
 */
@NullMarked
package com.cyledex.data_energistics.mixin.ae.ae2.menu.patternencoding;

import org.jspecify.annotations.NullMarked;
