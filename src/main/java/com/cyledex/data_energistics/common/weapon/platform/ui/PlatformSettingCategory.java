package com.cyledex.data_energistics.common.weapon.platform.ui;

/** User-facing organization for the weapon platform chip window. */
enum PlatformSettingCategory {
    HUD,
    ATTACK,
    DEFENSE,
    MOBILITY,
    SUPPORT,
    PROSPECTING,
    EFFECTS;

}
