/**
 * Types in this package are non-null unless marked Nullable.
 */
@NullMarked
package com.cyledex.data_energistics.common.weapon.platform.runtime;

import org.jspecify.annotations.NullMarked;
