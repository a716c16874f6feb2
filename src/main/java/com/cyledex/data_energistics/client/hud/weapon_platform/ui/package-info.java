/**
 * Makes JSpecify treat unannotated types in this package as non-null.
 */
@NullMarked
package com.cyledex.data_energistics.client.hud.weapon_platform.ui;

import org.jspecify.annotations.NullMarked;
