/**
 * Declares this package JSpecify null-marked, making unannotated type uses non-null.
 */
@NullMarked
package com.cyledex.data_energistics.common.event;

import org.jspecify.annotations.NullMarked;
