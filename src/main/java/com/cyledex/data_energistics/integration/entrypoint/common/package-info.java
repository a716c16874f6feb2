/**
 * Types in this package default to non-null under JSpecify.
 */
@NullMarked
package com.cyledex.data_energistics.integration.entrypoint.common;

import org.jspecify.annotations.NullMarked;
