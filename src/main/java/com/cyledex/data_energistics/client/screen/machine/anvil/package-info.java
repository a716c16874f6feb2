/**
 * Makes types in this package non-null by default under JSpecify.
 */
@NullMarked
package com.cyledex.data_energistics.client.screen.machine.anvil;

import org.jspecify.annotations.NullMarked;
