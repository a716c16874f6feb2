/**
 * Makes every type in this package non-null by default under JSpecify.
 */
@NullMarked
package com.cyledex.data_energistics.client.gui.crafting.tree;

import org.jspecify.annotations.NullMarked;
