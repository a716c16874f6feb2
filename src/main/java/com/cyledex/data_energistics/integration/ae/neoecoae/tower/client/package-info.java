/**
 * JSpecify treats every unannotated type in this package as non-null.
 */
@NullMarked
package com.cyledex.data_energistics.integration.ae.neoecoae.tower.client;

import org.jspecify.annotations.NullMarked;
