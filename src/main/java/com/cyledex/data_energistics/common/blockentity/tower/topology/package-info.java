/**
 * Makes every type in this topology package non-null by default under JSpecify.
 */
@NullMarked
package com.cyledex.data_energistics.common.blockentity.tower.topology;

import org.jspecify.annotations.NullMarked;
