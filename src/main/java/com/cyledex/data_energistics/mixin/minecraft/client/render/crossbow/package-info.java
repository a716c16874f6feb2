@NullMarked
package com.cyledex.data_energistics.mixin.minecraft.client.render.crossbow;

import org.jspecify.annotations.NullMarked;
