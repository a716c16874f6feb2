/**
 * Makes every type in this package non-null by default under JSpecify.
 */
@NullMarked
package com.cyledex.data_energistics.mixin.minecraft.client.render.platform;

import org.jspecify.annotations.NullMarked;
