/**
 * Types in this package are non-null unless a use is marked Nullable.
 */
@NullMarked
package com.cyledex.data_energistics.common.blockentity.tower.network.binding;

import org.jspecify.annotations.NullMarked;
