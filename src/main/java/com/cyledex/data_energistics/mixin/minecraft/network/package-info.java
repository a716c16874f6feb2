/**
 * Types in this package are non-null unless marked nullable.
 */
@NullMarked
package com.cyledex.data_energistics.mixin.minecraft.network;

import org.jspecify.annotations.NullMarked;
