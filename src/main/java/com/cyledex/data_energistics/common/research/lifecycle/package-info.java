/**
 * Types in this package are non-null by default unless they are annotated otherwise.
 */
@NullMarked
package com.cyledex.data_energistics.common.research.lifecycle;

import org.jspecify.annotations.NullMarked;
