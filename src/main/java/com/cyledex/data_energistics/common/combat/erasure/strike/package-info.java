/**
 * Types here are non-null unless marked with the Nullable annotation.
 */
@NullMarked
package com.cyledex.data_energistics.common.combat.erasure.strike;

import org.jspecify.annotations.NullMarked;
