/**
 * Makes types in this package non-null by default under JSpecify.
 */
@NullMarked
package com.cyledex.data_energistics.client.render.item.blade.animation;

import org.jspecify.annotations.NullMarked;
