package com.cyledex.data_energistics.common.data;

import com.cyledex.data_energistics.common.blockentity.machine.anvil.MeDigitalAnvilBlockEntity;
import com.cyledex.data_energistics.common.blockentity.research.ResearchStationBlockEntity;
import com.cyledex.data_energistics.common.menu.machine.anvil.MeDigitalAnvilMenu;
import com.cyledex.data_energistics.common.menu.research.ResearchStationMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Menu type register. Holds only the menus whose classes are in the build.
 */
public final class DEMenus {
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, "data_energistics");

    /** The client side finds the station at the position the server wrote. */
    public static final DeferredHolder<MenuType<?>, MenuType<ResearchStationMenu>> RESEARCH_STATION =
            MENUS.register("research_station", () -> IMenuTypeExtension.create((id, inventory, data) -> new ResearchStationMenu(
                    id, inventory, (ResearchStationBlockEntity) inventory.player.level().getBlockEntity(data.readBlockPos()))));

    /** The client's menu finds the anvil at the position that MeDigitalAnvilMenu.open wrote. */
    public static final DeferredHolder<MenuType<?>, MenuType<MeDigitalAnvilMenu>> ME_DIGITAL_ANVIL = MENUS.register("me_digital_anvil",
            () -> IMenuTypeExtension.create((id, inventory, data) -> {
                var pos = data.readBlockPos();
                if (!(inventory.player.level().getBlockEntity(pos) instanceof MeDigitalAnvilBlockEntity host)) {
                    throw new IllegalStateException("No ME digital anvil at " + pos);
                }
                return new MeDigitalAnvilMenu(id, inventory, host);
            }));

    private DEMenus() {
    }

    public static void register(IEventBus modEventBus) {
        MENUS.register(modEventBus);
    }
}
