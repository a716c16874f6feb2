/**
 * Makes every type in this package non-null unless annotated nullable.
 */
@NullMarked
package com.cyledex.data_energistics.common.part.patternprovider;

import org.jspecify.annotations.NullMarked;
