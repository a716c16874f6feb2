/**
 * Makes every type here non-null by default unless marked Nullable.
 */
@NullMarked
package com.cyledex.data_energistics.client.weapon.platform;

import org.jspecify.annotations.NullMarked;
