/**
 * Unannotated references in this package are treated as non-null under JSpecify.
 */
@NullMarked
package com.cyledex.data_energistics.integration.ae.ae2.key;

import org.jspecify.annotations.NullMarked;
