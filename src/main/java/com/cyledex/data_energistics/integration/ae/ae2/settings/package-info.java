/**
 * Declares this package null-marked, so unannotated type uses default to non-null.
 */
@NullMarked
package com.cyledex.data_energistics.integration.ae.ae2.settings;

import org.jspecify.annotations.NullMarked;
