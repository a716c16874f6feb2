/**
 * Types in this package are non-null by default under JSpecify unless annotated otherwise.
 */
@NullMarked
package com.cyledex.data_energistics.integration.ae.ae2.ioport;

import org.jspecify.annotations.NullMarked;
