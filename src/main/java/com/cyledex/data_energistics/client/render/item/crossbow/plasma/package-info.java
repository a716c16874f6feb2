/**
 * Marks types in this package as non-null by default under JSpecify.
 */
@NullMarked
package com.cyledex.data_energistics.client.render.item.crossbow.plasma;

import org.jspecify.annotations.NullMarked;
