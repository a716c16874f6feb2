/**
 * Makes every type in this package non-null by default and internal API.
 */
@NullMarked
@ApiStatus.Internal
package com.cyledex.data_energistics.common.gui.trinity.pattern.aggregate;

import org.jetbrains.annotations.ApiStatus;
import org.jspecify.annotations.NullMarked;
