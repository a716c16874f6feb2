/**
 * Marks this package null-marked under JSpecify, so unannotated types are non-null.
 */
@NullMarked
package com.cyledex.data_energistics.common.menu.storage;

import org.jspecify.annotations.NullMarked;
