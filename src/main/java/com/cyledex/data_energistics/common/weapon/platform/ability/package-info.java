/**
 * Makes types in this package non-null by default.
 */
@NullMarked
package com.cyledex.data_energistics.common.weapon.platform.ability;

import org.jspecify.annotations.NullMarked;
