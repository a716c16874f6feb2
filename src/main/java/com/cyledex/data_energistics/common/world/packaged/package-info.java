/**
 * Unannotated types in this package are treated as non-null by default.
 */
@NullMarked
package com.cyledex.data_energistics.common.world.packaged;

import org.jspecify.annotations.NullMarked;
