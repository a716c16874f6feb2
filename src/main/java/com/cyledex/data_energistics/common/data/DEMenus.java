/*
 * Registers menu types whose client-side menu is rebuilt from a block position the server writes
 * into the open packet. Each factory reads that BlockPos from the buffer, finds the block entity
 * in the client player's level and passes it to the menu constructor. The anvil and the four
 * compartment menus check the block entity's type and throw IllegalStateException on a mismatch;
 * the research station factory casts directly. The server side must write exactly that one
 * BlockPos for each factory's read to line up.
 */
package com.cyledex.data_energistics.common.data;

import com.cyledex.data_energistics.common.blockentity.machine.anvil.MeDigitalAnvilBlockEntity;
import com.cyledex.data_energistics.common.blockentity.research.ResearchStationBlockEntity;
import com.cyledex.data_energistics.common.blockentity.storage.CompartmentBlockEntity;
import com.cyledex.data_energistics.common.blockentity.storage.CompositeWarehouseBlockEntity;
import com.cyledex.data_energistics.common.blockentity.storage.MeCompositeInputWarehouseBlockEntity;
import com.cyledex.data_energistics.common.blockentity.storage.MeCompositeOutputWarehouseBlockEntity;
import com.cyledex.data_energistics.common.blockentity.storage.MePatternBufferBlockEntity;
import com.cyledex.data_energistics.common.menu.machine.anvil.MeDigitalAnvilMenu;
import com.cyledex.data_energistics.common.menu.research.ResearchStationMenu;
import com.cyledex.data_energistics.common.menu.storage.CompositeWarehouseMenu;
import com.cyledex.data_energistics.common.menu.storage.MeCompositeInputWarehouseMenu;
import com.cyledex.data_energistics.common.menu.storage.MeCompositeOutputWarehouseMenu;
import com.cyledex.data_energistics.common.menu.storage.MePatternBufferMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Menu type register. Holds only the menus whose classes are in the build.
 */
public final class DEMenus {
    /**
     * All menu types go into this one register under the data_energistics namespace.
     */
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, "data_energistics");

    /** The client side finds the station at the position the server wrote. */
    public static final DeferredHolder<MenuType<?>, MenuType<ResearchStationMenu>> RESEARCH_STATION =
            MENUS.register("research_station", () -> IMenuTypeExtension.create((id, inventory, data) -> new ResearchStationMenu(
                    id, inventory, (ResearchStationBlockEntity) inventory.player.level().getBlockEntity(data.readBlockPos()))));

    /** The client's menu finds the anvil at the position that MeDigitalAnvilMenu.open wrote. */
    public static final DeferredHolder<MenuType<?>, MenuType<MeDigitalAnvilMenu>> ME_DIGITAL_ANVIL = MENUS.register("me_digital_anvil",
            () -> IMenuTypeExtension.create((id, inventory, data) -> {
                // The position is read before anything else because it is the first value the
                // server put into the buffer.
                var pos = data.readBlockPos();
                // The pattern match handles both a missing block entity and one of another class.
                // Either case ends in an exception rather than a menu bound to the wrong host.
                if (!(inventory.player.level().getBlockEntity(pos) instanceof MeDigitalAnvilBlockEntity host)) {
                    throw new IllegalStateException("No ME digital anvil at " + pos);
                }
                // The menu is built only with the checked host, so its constructor always receives
                // a MeDigitalAnvilBlockEntity.
                return new MeDigitalAnvilMenu(id, inventory, host);
            }));

    /**
     * The compartment menus share host, passing the exact block-entity class each menu needs. For
     * example, the warehouse factory gets an exception if the position holds an output warehouse.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<CompositeWarehouseMenu>> COMPOSITE_WAREHOUSE = MENUS.register("composite_warehouse",
            () -> IMenuTypeExtension.create((id, inventory, data) -> new CompositeWarehouseMenu(id, inventory,
                    host(inventory, data.readBlockPos(), CompositeWarehouseBlockEntity.class))));
    public static final DeferredHolder<MenuType<?>, MenuType<MeCompositeInputWarehouseMenu>> ME_COMPOSITE_INPUT_WAREHOUSE = MENUS.register("me_composite_input_warehouse",
            () -> IMenuTypeExtension.create((id, inventory, data) -> new MeCompositeInputWarehouseMenu(id, inventory,
                    host(inventory, data.readBlockPos(), MeCompositeInputWarehouseBlockEntity.class))));
    public static final DeferredHolder<MenuType<?>, MenuType<MeCompositeOutputWarehouseMenu>> ME_COMPOSITE_OUTPUT_WAREHOUSE = MENUS.register("me_composite_output_warehouse",
            () -> IMenuTypeExtension.create((id, inventory, data) -> new MeCompositeOutputWarehouseMenu(id, inventory,
                    host(inventory, data.readBlockPos(), MeCompositeOutputWarehouseBlockEntity.class))));
    public static final DeferredHolder<MenuType<?>, MenuType<MePatternBufferMenu>> ME_PATTERN_BUFFER = MENUS.register("me_pattern_buffer",
            () -> IMenuTypeExtension.create((id, inventory, data) -> new MePatternBufferMenu(id, inventory,
                    host(inventory, data.readBlockPos(), MePatternBufferBlockEntity.class))));

    /** The client's menu finds its compartment at the position CompartmentMenu.open wrote. */
    private static <T extends CompartmentBlockEntity> T host(Inventory inventory, BlockPos pos, Class<T> type) {
        // This runs in the client factory, so the lookup uses the client player's level.
        var found = inventory.player.level().getBlockEntity(pos);
        // isInstance is false for null, so an empty position is reported the same way as a block
        // entity of the wrong class.
        if (!type.isInstance(found)) {
            throw new IllegalStateException("No " + type.getSimpleName() + " at " + pos);
        }
        // The isInstance check just above guarantees this cast succeeds.
        return type.cast(found);
    }

    /**
     * Private constructor; the class only carries static holders.
     */
    private DEMenus() {
    }

    /**
     * Must run once during mod setup for the menu types to be registered.
     */
    public static void register(IEventBus modEventBus) {
        MENUS.register(modEventBus);
    }
}
