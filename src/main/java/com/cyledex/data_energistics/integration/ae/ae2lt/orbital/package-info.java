/**
 * Unannotated types in this package are treated as non-null by JSpecify.
 */
@NullMarked
package com.cyledex.data_energistics.integration.ae.ae2lt.orbital;

import org.jspecify.annotations.NullMarked;
