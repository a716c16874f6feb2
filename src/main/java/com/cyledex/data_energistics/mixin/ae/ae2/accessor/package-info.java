/**
 * Unannotated types in this package are treated as non-null.
 */
@NullMarked
package com.cyledex.data_energistics.mixin.ae.ae2.accessor;

import org.jspecify.annotations.NullMarked;
