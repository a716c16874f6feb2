/*
 * Tests the static registry that maps a weapon item to its configuration panel. The floating gun's
 * built-in panel turns button clicks into ammunition ordinals through the callback given to
 * create, and bind sets which button is marked selected and which children show. Other items get a
 * plain panel until a factory is registered; after that, create returns that factory's panel, and
 * a second registration for an already bound item throws.
 */
package com.cyledex.data_energistics.common.weapon.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyledex.data_energistics.common.data.DEDataComponents;
import com.cyledex.data_energistics.common.data.DEItems;
import com.cyledex.data_energistics.common.research.item.ItemResearchUpgrades;
import com.cyledex.data_energistics.common.weapon.platform.model.GunAmmunition;
import com.cyledex.data_energistics.common.weapon.platform.model.GunForm;
import com.cyledex.data_energistics.common.weapon.platform.protocol.GunSnapshot;
import com.cyledex.data_energistics.common.weapon.platform.storage.GunSettings;
import com.cyledex.data_energistics.common.weapon.platform.ui.configuration.FloatingGunConfigurationPanel;
import com.cyledex.data_energistics.common.weapon.platform.ui.configuration.WeaponConfigurationBindings;
import com.cyledex.data_energistics.common.weapon.platform.ui.configuration.WeaponConfigurationPanel;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Button;
import com.lowdragmc.lowdraglib2.gui.ui.event.UIEvent;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The platform window's weapon panel: the floating gun's ammunition picker, and panels other weapons bind. */
class WeaponConfigurationBindingsTest {
    @BeforeAll
    static void start() throws Exception {
        // Starts the client side once, before any item, data component or UI class is used by the
        // tests below.
        StandInLoader.start(Dist.CLIENT);
    }

    static GunSnapshot gun(ItemStack item, GunAmmunition ammunition) {
        // Puts the ammunition both in the gun's settings and, as its ordinal, in the snapshot;
        // every other field is a fixed idle value.
        return new GunSnapshot(0, item, GunSettings.DEFAULT.toBuilder().ammunition(ammunition).build(), 0, false,
                ammunition.ordinal(), -1, "ready", 0, Vec3.ZERO, Vec3.ZERO);
    }

    static List<Button> buttons(UIElement panel) {
        // Keeps only direct children that are buttons, in child order, which is the order the
        // ordinals are expected in.
        return panel.getChildren().stream().filter(Button.class::isInstance).map(Button.class::cast).toList();
    }

    @Test
    void floatingGunPanelPicksAmmunitionByOrdinalAndShowsTheMedicalDisplayForMedicalGuns() {
        var picked = new IntArrayList();
        var panel = WeaponConfigurationBindings.create(DEItems.DIGITAL_FLOATING_GUN.get(), picked::add);
        assertInstanceOf(FloatingGunConfigurationPanel.class, panel);
        var buttons = buttons(panel);
        assertEquals(4, buttons.size());
        // Each click goes through the panel's callback, here the list's add, so the list records
        // ordinals in button order.
        buttons.forEach(button -> button.dispatchEvent(new UIEvent("mouseClick")));
        // Binary, data flow, stellar, echo: AE (0) has no button.
        assertEquals(IntArrayList.of(1, 2, 3, 4), picked);

        panel.bind(gun(new ItemStack(DEItems.DIGITAL_FLOATING_GUN), GunAmmunition.STELLAR));
        // STELLAR has ordinal 3, so its button sits at index 2, one lower because ordinal 0 has no
        // button.
        assertTrue(buttons.get(2).hasClass("selected"));
        assertFalse(buttons.get(0).hasClass("selected"));
        assertTrue(buttons.stream().allMatch(UIElement::isDisplayed));

        var medical = new ItemStack(DEItems.DIGITAL_FLOATING_GUN);
        medical.set(DEDataComponents.RESEARCH_UPGRADES, new ItemResearchUpgrades(ObjectList.of(GunForm.MEDICAL.researchId)));
        panel.bind(gun(medical, GunAmmunition.BINARY));
        // A medical research upgrade on the gun hides every ammunition button and shows the
        // panel's last child instead; binding null hides that child again.
        assertTrue(buttons.stream().noneMatch(UIElement::isDisplayed));
        assertTrue(panel.getChildren().getLast().isDisplayed(), "the medical display");
        panel.bind(null);
        assertFalse(panel.getChildren().getLast().isDisplayed());
    }

    @Test
    void otherWeaponsBindTheirOwnPanelOnceAndUnboundItemsGetTheNeutralOne() {
        Item other = Items.AIR;
        var custom = new WeaponConfigurationPanel();
        // Comparing classes rather than using instanceof proves the unbound item gets the base
        // panel, not a subclass.
        assertEquals(WeaponConfigurationPanel.class, WeaponConfigurationBindings.create(other, ordinal -> {}).getClass());
        // The registry is static, so this binding for air lasts for the rest of the run, and a
        // repeat of this test in the same run would see the custom panel at the first check.
        WeaponConfigurationBindings.register(other, select -> custom);
        assertSame(custom, WeaponConfigurationBindings.create(other, ordinal -> {}));
        assertThrows(IllegalArgumentException.class, () -> WeaponConfigurationBindings.register(other, select -> custom));
        // The floating gun is already bound, so registering it here also throws, even with its own
        // panel constructor.
        assertThrows(IllegalArgumentException.class, () -> WeaponConfigurationBindings.register(DEItems.DIGITAL_FLOATING_GUN.get(), FloatingGunConfigurationPanel::new));
    }
}
