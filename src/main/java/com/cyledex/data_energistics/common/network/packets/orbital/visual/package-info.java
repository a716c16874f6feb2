/**
 * Makes JSpecify treat this package's types as non-null unless marked nullable.
 */
@NullMarked
package com.cyledex.data_energistics.common.network.packets.orbital.visual;

import org.jspecify.annotations.NullMarked;
