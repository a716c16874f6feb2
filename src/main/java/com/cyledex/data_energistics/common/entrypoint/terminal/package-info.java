/**
 * Applies JSpecify non-null defaults across this package, so nullable references need explicit
 * annotation.
 */
@NullMarked
package com.cyledex.data_energistics.common.entrypoint.terminal;

import org.jspecify.annotations.NullMarked;
