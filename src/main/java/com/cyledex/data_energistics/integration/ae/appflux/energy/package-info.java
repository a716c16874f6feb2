/**
 * JSpecify treats every unannotated type here as non-null by default.
 */
@NullMarked
package com.cyledex.data_energistics.integration.ae.appflux.energy;

import org.jspecify.annotations.NullMarked;
