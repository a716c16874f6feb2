/**
 * Treats every type use in this package as non-null unless annotated otherwise.
 */
@NullMarked
package com.cyledex.data_energistics.common.data;

import org.jspecify.annotations.NullMarked;
