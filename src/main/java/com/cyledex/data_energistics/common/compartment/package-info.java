/**
 * Types in this package are non-null unless annotated Nullable.
 */
@NullMarked
package com.cyledex.data_energistics.common.compartment;

import org.jspecify.annotations.NullMarked;
