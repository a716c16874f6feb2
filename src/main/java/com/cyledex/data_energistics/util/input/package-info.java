/**
 * Treats every type use in this package as non-null unless marked nullable.
 */
@NullMarked
package com.cyledex.data_energistics.util.input;

import org.jspecify.annotations.NullMarked;
