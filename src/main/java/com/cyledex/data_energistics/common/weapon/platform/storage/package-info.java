/**
 * Types in this package are non-null by default unless marked nullable.
 */
@NullMarked
package com.cyledex.data_energistics.common.weapon.platform.storage;

import org.jspecify.annotations.NullMarked;
