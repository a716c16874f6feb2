/*
 * Builds a scrolling list of every registered mob effect, grouped under one collapsible heading
 * per MobEffectCategory, with a master toggle for each category and a toggle for each effect.
 * Toggling sends an RPC to the server instead of storing settings here; bind then copies the
 * server snapshot back onto every toggle, tooltip and active state. A duplicate heading sits
 * outside the scroll content and is shown once the heading of the category at the top has scrolled
 * out of view. A tick listener runs updatePinnedHeading, which picks that category, re-applies a
 * scroll offset saved by setPinned, and keeps the duplicate's label, fold button and toggle in
 * step with the real group.
 */
package com.cyledex.data_energistics.common.weapon.platform.ui;

import com.cyledex.data_energistics.common.research.item.ItemResearchUpgrades;
import com.cyledex.data_energistics.common.weapon.platform.model.PlatformChipUpgrades;
import com.cyledex.data_energistics.common.weapon.platform.protocol.PlatformSnapshot;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Button;
import com.lowdragmc.lowdraglib2.networking.rpc.RPCPacketDistributor;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import java.util.EnumMap;
import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.player.Player;

/** Scrollable potion-effect suppression settings for the weapon platform chip. */
final class PlatformEffectSettingsPanel extends WeaponPlatformScrollView {
    private final Player player;
    /**
     * Filled for every enum constant in the constructor, so lookups by any MobEffectCategory never
     * return null.
     */
    private final EnumMap<MobEffectCategory, CategoryGroup> groups = new EnumMap<>(MobEffectCategory.class);
    /**
     * Pinned copy of a category heading, shown only while the real heading of pinnedCategory is
     * above the viewport top.
     */
    private final UIElement pinnedHeading = new UIElement();
    private final WeaponPlatformToggleRow pinnedMaster;
    private final Button pinnedFold = new Button();
    private MobEffectCategory pinnedCategory = MobEffectCategory.BENEFICIAL;
    /**
     * Set by setPinned and cleared once the offset has been re-applied after layout, since showing
     * or hiding the pinned heading changes the sizes the scroller is normalized against.
     */
    private boolean restoreScrollPending;
    /**
     * Scroll position in pixels captured before the pin change, converted back to a normalized
     * value in updatePinnedHeading.
     */
    private float pendingScrollOffset;

    PlatformEffectSettingsPanel(Player player) {
        this.player = player;
        addClass("platform-effect-settings");
        pinnedHeading.addClass("platform-effect-sticky-heading");
        // The callback reads pinnedCategory when it runs, not when it is created, so the pinned
        // master always acts on whichever category is pinned at that moment.
        pinnedMaster = createMaster(categoryName(pinnedCategory), value -> setCategorySuppressed(pinnedCategory, value));
        // Replaces the tooltip handler installed by createMaster, which captured the first
        // category's label, so the tooltip names the current pinned category.
        pinnedMaster.toggle.setOnSwitchChanged(value ->
                setCategoryTooltip(pinnedMaster, categoryName(pinnedCategory), value));
        pinnedMaster.addClass("platform-effect-category-master");
        pinnedFold.addClass("platform-action");
        pinnedFold.addClass("platform-effect-category-fold");
        pinnedFold.setOnClick(event -> groups.get(pinnedCategory).toggleExpanded());
        pinnedHeading.addChildren(pinnedMaster, pinnedFold);
        addChild(pinnedHeading);

        var content = new UIElement();
        content.addClass("platform-effect-categories");
        // Groups are added to the content in enum order, which updatePinnedHeading relies on when
        // it picks the last heading above the viewport.
        for (MobEffectCategory category : MobEffectCategory.values()) {
            var group = createGroup(category);
            groups.put(category, group);
            content.addChild(group.element);
        }
        // Each registered effect gets exactly one row, placed in the group of its own category.
        for (var entry : BuiltInRegistries.MOB_EFFECT.entrySet()) {
            ResourceLocation id = entry.getKey().location();
            MobEffect effect = entry.getValue();
            var group = groups.get(effect.getCategory());
            var row = createEffectRow(id, effect);
            group.rows.add(new EffectEntry(id, row));
        }

        for (var group : groups.values()) {
            // Sorts by the resolved display string, ignoring case, so rows follow the shown names
            // rather than registry ids.
            group.rows.sort((left, right) ->
                    left.row.label.getValue().getString().compareToIgnoreCase(right.row.label.getValue().getString()));
            // Rows are appended after the three decoration elements that createGroup already put
            // in the effects container.
            for (EffectEntry entry : group.rows) group.effects.addChild(entry.row);
        }
        // Only the beneficial group starts expanded; every other group starts collapsed.
        groups.get(MobEffectCategory.BENEFICIAL).setExpanded(true);
        for (var entry : groups.entrySet()) {
            if (entry.getKey() != MobEffectCategory.BENEFICIAL) entry.getValue().setExpanded(false);
        }
        addScrollViewChild(content);
        // Runs each tick because heading positions change with scrolling and layout, and no other
        // event updates the pinned heading.
        addEventListener("tick", event -> updatePinnedHeading());
        updatePinnedHeading();
    }

    void bind(PlatformSnapshot snapshot) {
        // Every toggle in the panel is made inactive unless the chip's research upgrades include
        // effect suppression.
        boolean researched = ItemResearchUpgrades.of(snapshot.chip()).ids()
                .contains(PlatformChipUpgrades.EFFECT_SUPPRESSION);
        for (var group : groups.values()) {
            group.master.setActive(researched);
            // Starts true only for a non-empty group and is ANDed with each row, so the master
            // reads on only when every effect is suppressed. For example, a group of 3 with 2
            // suppressed ends false and shows the not-all-suppressed tooltip; an empty group also
            // shows off.
            boolean all = !group.rows.isEmpty();
            for (var entry : group.rows) {
                boolean on = snapshot.effects().suppresses(entry.id);
                entry.row.toggle.setOn(on, false);
                entry.row.setActive(researched);
                all &= on;
            }
            group.master.toggle.setOn(all, false);
            setCategoryTooltip(group.master, categoryName(group.category), all);
            // Tooltips are set in a second pass that queries the snapshot again for each id.
            for (EffectEntry entry : group.rows) {
                setEffectTooltip(entry.row, snapshot.effects().suppresses(entry.id));
            }
        }
        // The pinned master mirrors the real master of the pinned group, which was just set above.
        var pinned = groups.get(pinnedCategory);
        pinnedMaster.setActive(researched);
        pinnedMaster.toggle.setOn(pinned.master.toggle.isOn(), false);
        setCategoryTooltip(pinnedMaster, categoryName(pinnedCategory), pinned.master.toggle.isOn());
        updatePinnedFold();
    }

    private CategoryGroup createGroup(MobEffectCategory category) {
        var group = new UIElement();
        group.addClass("platform-effect-category-group");
        var heading = new UIElement();
        heading.addClass("platform-effect-category-heading");
        var master = createMaster(categoryName(category), value -> setCategorySuppressed(category, value));
        master.addClass("platform-effect-category-master");
        var fold = new Button();
        fold.addClass("platform-action");
        fold.addClass("platform-effect-category-fold");
        // Looks the group up through the map at click time, because the CategoryGroup is only
        // built after this button.
        fold.setOnClick(event -> groups.get(category).toggleExpanded());
        var divider = new UIElement();
        divider.addClass("platform-effect-category-divider");
        // The divider and the decorations below are made non-hit-testable so clicks reach the
        // heading controls and effect rows beneath them.
        divider.setAllowHitTest(false);
        heading.addChildren(master, fold, divider);
        var effects = new UIElement();
        effects.addClass("platform-effect-category-effects");
        for (String name : new String[] {"vertical", "top", "bottom"}) {
            var decoration = new UIElement();
            decoration.addClass("platform-effect-group-" + name);
            decoration.setAllowHitTest(false);
            effects.addChild(decoration);
        }
        group.addChildren(heading, effects);
        return new CategoryGroup(category, group, heading, master, fold, effects);
    }

    private WeaponPlatformToggleRow createMaster(Component label, BooleanConsumer onChange) {
        var row = new WeaponPlatformToggleRow(label, onChange);
        row.toggle.setOnSwitchChanged(value -> setCategoryTooltip(row, label, value));
        // Starts with the not-all-suppressed tooltip until bind supplies real state.
        setCategoryTooltip(row, label, false);
        return row;
    }

    private WeaponPlatformToggleRow createEffectRow(ResourceLocation id, MobEffect effect) {
        // Only the effect id is sent; the new switch value is not part of the RPC, and nothing is
        // sent unless this is the client.
        var row = new WeaponPlatformToggleRow(effect.getDisplayName(), value -> {
            if (player.level().isClientSide) {
                RPCPacketDistributor.rpcToServer("data_energistics:weapon_platform_effect_suppression", id);
            }
        });
        row.toggle.setOnSwitchChanged(value -> setEffectTooltip(row, value));
        row.addClass("platform-effect-row");
        setEffectTooltip(row, false);
        return row;
    }

    private static void setCategoryTooltip(WeaponPlatformToggleRow row, Component label, boolean value) {
        row.style(style -> style.tooltips(Component.translatable(value ?
                "gui.data_energistics.weapon_platform.effect_category.suppressed_tooltip" :
                "gui.data_energistics.weapon_platform.effect_category.not_all_suppressed_tooltip", label)));
    }

    private static void setEffectTooltip(WeaponPlatformToggleRow row, boolean value) {
        row.style(style -> style.tooltips(Component.translatable(value ?
                "gui.data_energistics.weapon_platform.effect.suppressed_tooltip" :
                "gui.data_energistics.weapon_platform.effect.allowed_tooltip")));
    }

    private void setCategorySuppressed(MobEffectCategory category, boolean value) {
        if (player.level().isClientSide) {
            // Sends the category as its ordinal together with the requested value, so both sides
            // depend on the same enum order.
            RPCPacketDistributor.rpcToServer("data_energistics:weapon_platform_effect_category",
                    category.ordinal(), value);
        }
    }

    private void updatePinnedHeading() {
        // Waits until the viewport has a content height, then turns the saved pixel offset back
        // into a 0..1 value. For example, an offset of 120 with a maximum of 400 gives 0.3; a
        // maximum of 0 gives 0 instead of dividing by zero.
        if (restoreScrollPending && viewPort.getContentHeight() > 0) {
            float maximum = Math.max(0, getContainerHeight() - viewPort.getContentHeight());
            verticalScroller.setNormalizedValue(maximum == 0 ? 0 :
                    Math.clamp(pendingScrollOffset / maximum, 0, 1));
            restoreScrollPending = false;
        }
        // Nothing is positioned yet before the viewport has a height, so no category choice is
        // made.
        if (viewPort.getSizeHeight() <= 0) return;
        float scrollTop = viewPort.getPositionY();
        MobEffectCategory current = pinnedCategory;
        // Keeps the last category, in enum order, whose heading top is at or above the viewport
        // top; if none is, the previous choice stays.
        for (MobEffectCategory category : MobEffectCategory.values()) {
            if (groups.get(category).heading.getPositionY() <= scrollTop) current = category;
        }
        if (current != pinnedCategory) {
            pinnedCategory = current;
            pinnedMaster.label.setValue(categoryName(pinnedCategory));
            // When the pinned category changes, the label, active state, tooltip and fold text are
            // all copied from the new group.
            pinnedMaster.setActive(groups.get(pinnedCategory).master.isActive());
            setCategoryTooltip(pinnedMaster, categoryName(pinnedCategory),
                    groups.get(pinnedCategory).master.toggle.isOn());
            updatePinnedFold();
        }
        var group = groups.get(pinnedCategory);
        // Pins only an expanded group whose heading's bottom edge has passed the viewport top; a
        // collapsed group has no rows to scroll under it.
        boolean pin = group.expanded &&
                group.heading.getPositionY() + group.heading.getSizeHeight() <= viewPort.getPositionY();
        // setPinned is called only on a change, because each call schedules a scroll restore.
        if (pinnedHeading.isDisplayed() != pin) setPinned(pin);
        boolean master = group.master.toggle.isOn();
        if (pinnedMaster.toggle.isOn() != master) pinnedMaster.toggle.setOn(master, false);
    }

    private void setPinned(boolean on) {
        // The offset is taken in pixels before the sticky class and display change, so it still
        // matches the old layout. For example, normalized 0.25 with a maximum of 800 saves 200.
        float maximum = Math.max(0, getContainerHeight() - viewPort.getContentHeight());
        pendingScrollOffset = verticalScroller.getNormalizedValue() * maximum;
        restoreScrollPending = true;
        if (on) addClass("platform-effect-sticky-active");
        else removeClass("platform-effect-sticky-active");
        pinnedHeading.setDisplay(on);
    }

    private void updatePinnedFold() {
        boolean expanded = groups.get(pinnedCategory).expanded;
        // Shows "-" when the pinned group is expanded and "+" when it is collapsed, as the groups'
        // own fold buttons do.
        pinnedFold.setText(Component.literal(expanded ? "-" : "+"));
        pinnedFold.style(style -> style.tooltips(Component.translatable(expanded ?
                "gui.data_energistics.weapon_platform.effect_category.collapse" :
                "gui.data_energistics.weapon_platform.effect_category.expand")));
    }

    private static Component categoryName(MobEffectCategory category) {
        // The translation key ends in the lowercase enum name, for example HARMFUL becomes
        // "...effect_category.harmful".
        return Component.translatable("gui.data_energistics.weapon_platform.effect_category." +
                category.name().toLowerCase(Locale.ROOT));
    }

    private record EffectEntry(ResourceLocation id, WeaponPlatformToggleRow row) {}

    /**
     * Holds one category's heading controls, its effects container and its sorted rows; expanded
     * tracks whether the effects container is shown.
     */
    private final class CategoryGroup {
        private final MobEffectCategory category;
        private final UIElement element;
        private final UIElement heading;
        private final WeaponPlatformToggleRow master;
        private final Button fold;
        private final UIElement effects;
        private final ObjectList<EffectEntry> rows = new ObjectArrayList<>();
        private boolean expanded;

        private CategoryGroup(
                MobEffectCategory category,
                UIElement element,
                UIElement heading,
                WeaponPlatformToggleRow master,
                Button fold,
                UIElement effects) {
            this.category = category;
            this.element = element;
            this.heading = heading;
            this.master = master;
            this.fold = fold;
            this.effects = effects;
        }

        /**
         * A fold change can move the headings that follow, so the pinned heading and the pinned
         * fold button are refreshed right away rather than on the next tick.
         */
        private void toggleExpanded() {
            setExpanded(!expanded);
            updatePinnedHeading();
            updatePinnedFold();
        }

        private void setExpanded(boolean value) {
            expanded = value;
            // Hiding the effects container hides the rows and the group decorations together.
            effects.setDisplay(value);
            fold.setText(Component.literal(value ? "-" : "+"));
            fold.style(style -> style.tooltips(Component.translatable(value ?
                    "gui.data_energistics.weapon_platform.effect_category.collapse" :
                    "gui.data_energistics.weapon_platform.effect_category.expand")));
        }
    }
}
