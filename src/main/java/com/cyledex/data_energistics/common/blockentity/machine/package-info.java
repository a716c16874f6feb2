/**
 * Every type in this package defaults to non-null under JSpecify.
 */
@NullMarked
package com.cyledex.data_energistics.common.blockentity.machine;

import org.jspecify.annotations.NullMarked;
