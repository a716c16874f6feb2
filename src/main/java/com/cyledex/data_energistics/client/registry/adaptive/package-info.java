/**
 * Makes every type in this package non-null by default unless marked otherwise.
 */
@NullMarked
package com.cyledex.data_energistics.client.registry.adaptive;

import org.jspecify.annotations.NullMarked;
