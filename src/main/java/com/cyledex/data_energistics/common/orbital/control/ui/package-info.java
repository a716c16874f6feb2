/**
 * Makes every type in this package non-null unless annotated nullable.
 */
@NullMarked
package com.cyledex.data_energistics.common.orbital.control.ui;

import org.jspecify.annotations.NullMarked;
