/**
 * Types in this package are non-null unless explicitly annotated nullable.
 */
@NullMarked
package com.cyledex.data_energistics.common.network;

import org.jspecify.annotations.NullMarked;
