/**
 * Makes types in this package non-null by default unless marked Nullable.
 */
@NullMarked
package com.cyledex.data_energistics.integration.library.flywheel.domain;

import org.jspecify.annotations.NullMarked;
