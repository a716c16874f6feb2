/**
 * Everything in this package is non-null unless marked Nullable.
 */
@NullMarked
package com.cyledex.data_energistics.common.weapon.platform.projectile;

import org.jspecify.annotations.NullMarked;
