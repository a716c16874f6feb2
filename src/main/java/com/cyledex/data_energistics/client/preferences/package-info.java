/**
 * Makes the types in this package non-null unless they are marked nullable.
 */
@NullMarked
package com.cyledex.data_energistics.client.preferences;

import org.jspecify.annotations.NullMarked;
