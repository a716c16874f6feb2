package com.cyledex.data_energistics.client.screen;

import com.cyledex.data_energistics.client.screen.machine.anvil.MeDigitalAnvilScreen;
import com.cyledex.data_energistics.client.screen.research.ResearchStationScreen;
import com.cyledex.data_energistics.common.data.DEMenus;

import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/**
 * The screen of each of the mod's menus. Holds only the menus whose classes are in the build.
 */
public final class ClientScreenRegistrar {
    private ClientScreenRegistrar() {
    }

    public static void register(RegisterMenuScreensEvent event) {
        event.register(DEMenus.ME_DIGITAL_ANVIL.get(), MeDigitalAnvilScreen::new);
        event.register(DEMenus.RESEARCH_STATION.get(), ResearchStationScreen::new);
    }
}
