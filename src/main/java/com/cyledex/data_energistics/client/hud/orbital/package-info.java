/**
 * Types in the orbital HUD package are non-null unless marked nullable.
 */
@NullMarked
package com.cyledex.data_energistics.client.hud.orbital;

import org.jspecify.annotations.NullMarked;
