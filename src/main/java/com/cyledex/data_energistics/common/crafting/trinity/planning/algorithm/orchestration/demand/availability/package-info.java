/**
 * Makes types in this package non-null by default unless they are annotated otherwise.
 */
@NullMarked
package com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.orchestration.demand.availability;

import org.jspecify.annotations.NullMarked;
