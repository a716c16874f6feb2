/**
 * Types in the prospecting package are non-null unless annotated as nullable.
 */
@NullMarked
package com.cyledex.data_energistics.common.weapon.platform.prospecting;

import org.jspecify.annotations.NullMarked;
