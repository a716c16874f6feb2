/**
 * JSpecify null-marking: unannotated types in this package are non-null.
 */
@NullMarked
package com.cyledex.data_energistics.common.world.meteorite;

import org.jspecify.annotations.NullMarked;
