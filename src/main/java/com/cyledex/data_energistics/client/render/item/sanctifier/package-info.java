/**
 * Makes types in this package non-null unless marked nullable.
 */
@NullMarked
package com.cyledex.data_energistics.client.render.item.sanctifier;

import org.jspecify.annotations.NullMarked;
