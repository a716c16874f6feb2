@NullMarked
package com.cyledex.data_energistics.client.render.item.trident;

import org.jspecify.annotations.NullMarked;
