/**
 * Types in the orbital map package are non-null unless marked nullable.
 */
@NullMarked
package com.cyledex.data_energistics.client.map.orbital;

import org.jspecify.annotations.NullMarked;
