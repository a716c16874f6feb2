/**
 * Marks every type in this package as non-null unless annotated otherwise.
 */
@NullMarked
package com.cyledex.data_energistics.client.ui.orbital;

import org.jspecify.annotations.NullMarked;
