/**
 * Marks the package's types as non-null unless annotated Nullable.
 */
@NullMarked
package com.cyledex.data_energistics.common.research.team;

import org.jspecify.annotations.NullMarked;
