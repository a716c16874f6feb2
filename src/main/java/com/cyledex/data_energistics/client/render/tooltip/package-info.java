/**
 * Makes every type in this package non-null unless annotated otherwise.
 */
@NullMarked
package com.cyledex.data_energistics.client.render.tooltip;

import org.jspecify.annotations.NullMarked;
