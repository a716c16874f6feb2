/*
 * Posts the research node registration event during common setup and handles it by passing the
 * event to each built-in research class, which registers its nodes. Because the post goes through
 * enqueueWork, it runs on the main thread after parallel mod setup rather than alongside it.
 * Registration therefore only happens once setup has queued it.
 */
package com.cyledex.data_energistics.common.research.lifecycle;

import com.cyledex.data_energistics.api.research.RegisterResearchNodesEvent;
import com.cyledex.data_energistics.data.research.DigitizedToolUpgradeResearch;
import com.cyledex.data_energistics.data.research.DigitizedWeaponModeResearch;
import com.cyledex.data_energistics.data.research.MeDigitalAnvilResearch;
import com.cyledex.data_energistics.data.research.PlayerTerminalResearch;
import com.cyledex.data_energistics.data.research.WeaponPlatformResearch;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;

public final class ResearchRegistrationEvents {
    @SubscribeEvent
    public void registerNodes(RegisterResearchNodesEvent event) {
        DigitizedToolUpgradeResearch.register(event);
        DigitizedWeaponModeResearch.register(event);
        MeDigitalAnvilResearch.register(event);
        PlayerTerminalResearch.register(event);
        WeaponPlatformResearch.register(event);
    }

    @SubscribeEvent
    public void commonSetup(FMLCommonSetupEvent event) {
        event.enqueueWork(() -> ModLoader.postEvent(new RegisterResearchNodesEvent()));
    }
}
