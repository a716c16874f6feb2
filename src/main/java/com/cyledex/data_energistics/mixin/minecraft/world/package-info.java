@NullMarked
package com.cyledex.data_energistics.mixin.minecraft.world;

import org.jspecify.annotations.NullMarked;
