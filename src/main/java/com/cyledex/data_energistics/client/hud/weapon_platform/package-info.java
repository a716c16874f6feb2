@NullMarked
package com.cyledex.data_energistics.client.hud.weapon_platform;

import org.jspecify.annotations.NullMarked;
