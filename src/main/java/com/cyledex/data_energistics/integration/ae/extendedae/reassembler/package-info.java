/**
 * Unannotated types here are non-null by default under JSpecify.
 */
@NullMarked
package com.cyledex.data_energistics.integration.ae.extendedae.reassembler;

import org.jspecify.annotations.NullMarked;
