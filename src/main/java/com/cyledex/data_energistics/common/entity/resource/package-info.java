/**
 * Makes JSpecify treat types in this package as non-null unless annotated nullable.
 */
@NullMarked
package com.cyledex.data_energistics.common.entity.resource;

import org.jspecify.annotations.NullMarked;
