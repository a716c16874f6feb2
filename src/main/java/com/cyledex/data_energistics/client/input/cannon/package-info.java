/**
 * Types in this package are non-null unless marked nullable.
 */
@NullMarked
package com.cyledex.data_energistics.client.input.cannon;

import org.jspecify.annotations.NullMarked;
