/**
 * Makes every type in this package non-null unless it is marked nullable.
 */
@NullMarked
package com.cyledex.data_energistics.common.block.tower;

import org.jspecify.annotations.NullMarked;
