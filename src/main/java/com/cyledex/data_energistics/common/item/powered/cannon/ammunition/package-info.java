/**
 * Everything in this package is non-null unless marked Nullable.
 */
@NullMarked
package com.cyledex.data_energistics.common.item.powered.cannon.ammunition;

import org.jspecify.annotations.NullMarked;
