/**
 * Treats every type in this package as non-null unless marked nullable.
 */
@NullMarked
package com.cyledex.data_energistics.client.crafting.status;

import org.jspecify.annotations.NullMarked;
