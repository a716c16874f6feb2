/**
 * Applies JSpecify's non-null default to every type declared in this package.
 */
@NullMarked
package com.cyledex.data_energistics.integration.ae.ae2.patternprovider.adaptive;

import org.jspecify.annotations.NullMarked;
