/**
 * Null-marks this priority package under JSpecify and flags it as internal API.
 */
@NullMarked
@ApiStatus.Internal
package com.cyledex.data_energistics.api.gui.priority;

import org.jetbrains.annotations.ApiStatus;
import org.jspecify.annotations.NullMarked;
