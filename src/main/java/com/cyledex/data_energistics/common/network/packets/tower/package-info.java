/**
 * Types in this package are non-null by default under JSpecify.
 */
@NullMarked
package com.cyledex.data_energistics.common.network.packets.tower;

import org.jspecify.annotations.NullMarked;
