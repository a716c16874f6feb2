/**
 * Applies JSpecify's non-null-by-default rule to every type in this package.
 */
@NullMarked
package com.cyledex.data_energistics.common.effect.reboot;

import org.jspecify.annotations.NullMarked;
