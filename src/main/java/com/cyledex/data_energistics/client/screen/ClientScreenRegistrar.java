/*
 * Binds each mod menu type to its screen factory when NeoForge fires the menu-screen registration
 * event. Three different menus share the generic CompartmentScreen.
 */
package com.cyledex.data_energistics.client.screen;

import appeng.client.gui.style.ScreenStyle;

import com.cyledex.data_energistics.client.screen.base.CompartmentScreen;
import com.cyledex.data_energistics.client.screen.machine.anvil.MeDigitalAnvilScreen;
import com.cyledex.data_energistics.client.screen.research.ResearchStationScreen;
import com.cyledex.data_energistics.client.screen.storage.MeCompositeInputWarehouseScreen;
import com.cyledex.data_energistics.common.data.DEMenus;
import com.cyledex.data_energistics.common.menu.storage.CompositeWarehouseMenu;
import com.cyledex.data_energistics.common.menu.storage.MeCompositeInputWarehouseMenu;
import com.cyledex.data_energistics.common.menu.storage.MeCompositeOutputWarehouseMenu;
import com.cyledex.data_energistics.common.menu.storage.MePatternBufferMenu;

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
        // The factory takes a fourth argument, a new empty ScreenStyle, so it is a lambda rather
        // than a constructor reference, and the explicit type arguments let the compiler match it.
        event.<MeCompositeInputWarehouseMenu, MeCompositeInputWarehouseScreen>register(DEMenus.ME_COMPOSITE_INPUT_WAREHOUSE.get(),
                (menu, inventory, title) -> new MeCompositeInputWarehouseScreen(menu, inventory, title, new ScreenStyle()));
        // Every opening builds a fresh empty style, so no style state is carried over from one
        // opening to the next.
        event.<CompositeWarehouseMenu, CompartmentScreen<CompositeWarehouseMenu>>register(DEMenus.COMPOSITE_WAREHOUSE.get(),
                (menu, inventory, title) -> new CompartmentScreen<>(menu, inventory, title, new ScreenStyle()));
        event.<MeCompositeOutputWarehouseMenu, CompartmentScreen<MeCompositeOutputWarehouseMenu>>register(DEMenus.ME_COMPOSITE_OUTPUT_WAREHOUSE.get(),
                (menu, inventory, title) -> new CompartmentScreen<>(menu, inventory, title, new ScreenStyle()));
        event.<MePatternBufferMenu, CompartmentScreen<MePatternBufferMenu>>register(DEMenus.ME_PATTERN_BUFFER.get(),
                (menu, inventory, title) -> new CompartmentScreen<>(menu, inventory, title, new ScreenStyle()));
    }
}
