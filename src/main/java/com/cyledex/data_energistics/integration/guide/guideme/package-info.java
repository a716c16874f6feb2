/**
 * Treats types in this package as non-null unless marked.
 */
@NullMarked
package com.cyledex.data_energistics.integration.guide.guideme;

import org.jspecify.annotations.NullMarked;
