/**
 * Types in this package default to non-null; nullable ones must be annotated.
 */
@NullMarked
package com.cyledex.data_energistics.mixin.viewer.emi.research;

import org.jspecify.annotations.NullMarked;
