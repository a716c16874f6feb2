@NullMarked
package com.cyledex.data_energistics.mixin.minecraft.client.player;

import org.jspecify.annotations.NullMarked;
