// Stand-in for AE2's GuiText: its translated GUI strings, keyed "gui.ae2.<name>".
package appeng.core.localization;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public enum GuiText {
    CanBeEnchanted,
    CompatibleUpgrades,
    Crafting,
    FromStorage,
    IncreasedEnergyUseFromEnchants,
    InvalidNumber,
    Scheduled,
    SearchSettingsAutoFocus,
    SearchSettingsClearExternal,
    SearchSettingsRememberSearch,
    SearchSettingsSyncWithExternal,
    SearchSettingsTitle,
    SearchSettingsUseExternalSearch,
    SearchSettingsUseInternalSearch,
    SearchTooltip,
    SearchTooltipItemId,
    SearchTooltipModId,
    SearchTooltipTag,
    SearchTooltipToolTips,
    SelectAmount,
    Set,
    TerminalSettingsNotifyForFinishedJobs,
    TerminalSettingsPinAutoCraftedItems,
    TerminalSettingsTitle;

    public String getTranslationKey() {
        return "gui.ae2." + name();
    }

    public MutableComponent text(Object... args) {
        return Component.translatable(getTranslationKey(), args);
    }
}
