/**
 * Types in this package are non-null unless marked nullable.
 */
@NullMarked
package com.cyledex.data_energistics.api.entrypoint;

import org.jspecify.annotations.NullMarked;
