@NullMarked
package com.cyledex.data_energistics.client.hud.weapon_platform.preferences;

import org.jspecify.annotations.NullMarked;
