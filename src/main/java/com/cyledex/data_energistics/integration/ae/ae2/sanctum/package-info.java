/**
 * Declares this package null-marked, so unannotated types default to non-null.
 */
@NullMarked
package com.cyledex.data_energistics.integration.ae.ae2.sanctum;

import org.jspecify.annotations.NullMarked;
