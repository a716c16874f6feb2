/**
 * Marks every type in this package non-null unless annotated Nullable.
 */
@NullMarked
package com.cyledex.data_energistics.common.item.powered.sanctifier;

import org.jspecify.annotations.NullMarked;
