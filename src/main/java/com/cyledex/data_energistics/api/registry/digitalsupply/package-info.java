/**
 * Makes types in this package non-null by default unless marked Nullable.
 */
@NullMarked
package com.cyledex.data_energistics.api.registry.digitalsupply;

import org.jspecify.annotations.NullMarked;
