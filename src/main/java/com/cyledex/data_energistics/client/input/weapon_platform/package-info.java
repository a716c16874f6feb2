/**
 * Makes JSpecify treat unannotated types in this package as non-null.
 */
@NullMarked
package com.cyledex.data_energistics.client.input.weapon_platform;

import org.jspecify.annotations.NullMarked;
