/**
 * Makes types in this package non-null by default and marks the package internal.
 */
@NullMarked
@ApiStatus.Internal
package com.cyledex.data_energistics.integration.ae.ae2.gui.bridge;

import org.jetbrains.annotations.ApiStatus;
import org.jspecify.annotations.NullMarked;
