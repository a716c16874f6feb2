/**
 * Marks types in this package as non-null by default under JSpecify.
 */
@NullMarked
package com.cyledex.data_energistics.client.render.item.lightsaber;

import org.jspecify.annotations.NullMarked;
