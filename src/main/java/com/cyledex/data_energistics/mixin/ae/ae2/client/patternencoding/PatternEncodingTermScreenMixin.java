/*
 * Extends AE2's pattern encoding terminal screen with several additions: an upload panel tied to
 * the encode button, a pattern recipe-type source toggle shown only in processing mode, drawing
 * and clicking of network blank-pattern slots, and a record of which processing slot the pick-item
 * button hit. data_energistics$initializeEncodingControls captures the encode widget and builds
 * the toggle. After that, the tail of updateBeforeRender refreshes both through
 * dataEnergistics$updateControls, which does nothing while those fields are null. Hover,
 * outside-click, stack lookup and exclusion-zone methods are overridden so the area reported by
 * PatternEncodingUploadClient masks what lies beneath it.
 */
package com.cyledex.data_energistics.mixin.ae.ae2.client.patternencoding;

import appeng.api.stacks.GenericStack;
import appeng.client.gui.StackWithBounds;
import appeng.client.gui.me.common.MEStorageScreen;
import appeng.client.gui.me.items.PatternEncodingTermScreen;
import appeng.client.gui.style.ScreenStyle;
import appeng.menu.me.items.PatternEncodingTermMenu;
import appeng.menu.slot.FakeSlot;
import appeng.parts.encoding.EncodingMode;

import com.cyledex.data_energistics.client.preferences.PatternEncodingPreferencesClient;
import com.cyledex.data_energistics.client.screen.Ae2NativeSlotHighlight;
import com.cyledex.data_energistics.client.screen.GenericStackLookupScreen;
import com.cyledex.data_energistics.client.screen.patternencoding.NetworkBlankPatternSlot;
import com.cyledex.data_energistics.client.screen.patternencoding.PatternEncodingScreenControls;
import com.cyledex.data_energistics.client.screen.patternencoding.PatternEncodingUploadClient;
import com.cyledex.data_energistics.client.screen.patternencoding.ProcessingPatternAmountContext;
import com.cyledex.data_energistics.client.widget.PatternRecipeTypeToggleButton;
import com.cyledex.data_energistics.common.data.DEAE2Keys;
import com.cyledex.data_energistics.common.menu.patternencoding.PatternEncodingPreferenceMenu;
import com.cyledex.data_energistics.common.menu.patternencoding.PatternEncodingRankingContext;
import com.cyledex.data_energistics.common.menu.patternencoding.PatternEncodingSourceAware;
import com.cyledex.data_energistics.integration.viewer.xei.transfer.PatternProviderRecipeTypeNames;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(PatternEncodingTermScreen.class)
public abstract class PatternEncodingTermScreenMixin extends MEStorageScreen<PatternEncodingTermMenu>
        implements ProcessingPatternAmountContext, PatternEncodingScreenControls, Ae2NativeSlotHighlight, GenericStackLookupScreen {
    @Unique
    private static final Component DATA_ENERGISTICS_ENCODE_HINT =
            Component.translatable("screen.data_energistics.pattern_writer_preview.encode_button_hint");

    /**
     * Taken from the screen's widget map under encodePattern; null before initialization or when
     * no such widget exists.
     */
    @Unique
    private @Nullable AbstractWidget dataEnergistics$encodeWidget;
    /**
     * The encode button's label as first seen, captured once so it can be shown again when upload
     * is disabled; later initializations do not overwrite it.
     */
    @Unique
    private @Nullable Component dataEnergistics$originalEncodeMessage;
    @Unique
    private @Nullable PatternRecipeTypeToggleButton dataEnergistics$sourceButton;
    /**
     * Index into the processing input slots picked by the latest pick-item click, or -1 for none;
     * the output field below follows the same rule.
     */
    @Unique
    private int dataEnergistics$processingInputAmountTarget = -1;
    @Unique
    private int dataEnergistics$processingOutputAmountTarget = -1;

    /**
     * Only forwards to the superclass constructor, as extending MEStorageScreen requires.
     */
    protected PatternEncodingTermScreenMixin(PatternEncodingTermMenu menu, Inventory playerInventory, Component title,
                                             ScreenStyle style) {
        super(menu, playerInventory, title, style);
    }

    @Override
    public void data_energistics$initializeEncodingControls() {
        dataEnergistics$encodeWidget = widgets.widgets.get("encodePattern");
        if (dataEnergistics$originalEncodeMessage == null && dataEnergistics$encodeWidget != null) {
            dataEnergistics$originalEncodeMessage = dataEnergistics$encodeWidget.getMessage();
        }

        // The panel is placed against the superclass exclusion zones plus the whole screen
        // rectangle. It does not use this class's own override, so the panel's zones are not
        // counted against itself.
        ObjectList<Rect2i> occupied = new ObjectArrayList<>(super.getExclusionZones());
        occupied.add(new Rect2i(leftPos, topPos, imageWidth, imageHeight));
        PatternEncodingUploadClient.attach(
                (PatternEncodingTermScreen) (Object) this,
                dataEnergistics$encodeBounds(),
                occupied);

        // Toggling writes the new state through PatternEncodingPreferencesClient for this menu;
        // the shown state is read back from the menu in updateControls.
        dataEnergistics$sourceButton = new PatternRecipeTypeToggleButton(enabled ->
                PatternEncodingPreferencesClient.setPatternSourceEnabled(menu, enabled));
        this.addRenderableWidget(dataEnergistics$sourceButton);
        // Applied at once, so label, visibility and position are right before the first frame.
        dataEnergistics$updateControls();
    }

    @Inject(method = "updateBeforeRender", at = @At("TAIL"))
    private void dataEnergistics$updateUploadControls(CallbackInfo ci) {
        dataEnergistics$updateControls();
    }

    /**
     * When NetworkBlankPatternSlot.render reports that it drew the slot, AE2's own slot rendering
     * is skipped.
     */
    @Inject(method = "renderSlot", at = @At("HEAD"), cancellable = true)
    private void dataEnergistics$renderNetworkBlankPatterns(GuiGraphics guiGraphics, Slot s, CallbackInfo ci) {
        if (NetworkBlankPatternSlot.render(menu, s, this.repo.getAllEntries(), this.font, guiGraphics)) {
            ci.cancel();
        }
    }

    @Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true)
    private void dataEnergistics$captureProcessingAmountTarget(double xCoord, double yCoord, int btn,
                                                               CallbackInfoReturnable<Boolean> cir) {
        // Both targets are cleared on every click, so they reflect only the latest click and stay
        // -1 when an earlier branch consumes it.
        dataEnergistics$processingInputAmountTarget = -1;
        dataEnergistics$processingOutputAmountTarget = -1;
        // A click in the encode button's area that the upload client handles is consumed;
        // returning true cancels AE2's handler.
        if (dataEnergistics$encodeBounds().contains((int) xCoord, (int) yCoord)
                && PatternEncodingUploadClient.encodeClicked(menu, btn)) {
            cir.setReturnValue(true);
            return;
        }

        // Picks the first active slot under the cursor; isHovering below rejects slots covered by
        // the upload panel, so clicked stays null there.
        Slot clicked = null;
        for (Slot candidate : menu.slots) {
            if (candidate.isActive() && isHovering(candidate, xCoord, yCoord)) {
                clicked = candidate;
                break;
            }
        }
        if (NetworkBlankPatternSlot.click(menu, clicked, this.repo.getAllEntries(), btn)) {
            cir.setReturnValue(true);
            return;
        }

        // In processing mode, a pick-item click on a processing slot records its index and still
        // lets AE2's handler run. For example, pick-item on the third input slot sets the input
        // target to 2 and leaves the output target at -1.
        if (Minecraft.getInstance().options.keyPickItem.matchesMouse(btn)
                && menu.getMode() == EncodingMode.PROCESSING) {
            FakeSlot[] inputs = menu.getProcessingInputSlots();
            for (int index = 0; index < inputs.length; index++) {
                if (clicked == inputs[index]) {
                    dataEnergistics$processingInputAmountTarget = index;
                    return;
                }
            }
            FakeSlot[] outputs = menu.getProcessingOutputSlots();
            for (int index = 0; index < outputs.length; index++) {
                if (clicked == outputs[index]) {
                    dataEnergistics$processingOutputAmountTarget = index;
                    return;
                }
            }
        }
    }

    @Override
    protected boolean isHovering(Slot slot, double x, double y) {
        // A slot under the upload panel counts as not hovered, which also keeps clicks from
        // reaching it.
        return !PatternEncodingUploadClient.contains(this, x, y) && super.isHovering(slot, x, y);
    }

    @Override
    protected boolean hasClickedOutside(double x, double y, int guiLeft, int guiTop, int button) {
        // A click on the panel is never treated as outside the window, which vanilla container
        // screens handle as dropping the carried stack.
        return !PatternEncodingUploadClient.contains(this, x, y)
                && super.hasClickedOutside(x, y, guiLeft, guiTop, button);
    }

    @Override
    public @Nullable StackWithBounds getStackUnderMouse(double x, double y) {
        // No stack is reported under the panel, so stacks drawn beneath it are not looked up.
        return PatternEncodingUploadClient.contains(this, x, y) ? null : super.getStackUnderMouse(x, y);
    }

    @Override
    public ObjectList<Rect2i> getExclusionZones() {
        // Copies the superclass list before adding the panel's zones, so that list is left
        // unchanged.
        ObjectList<Rect2i> zones = new ObjectArrayList<>(super.getExclusionZones());
        zones.addAll(PatternEncodingUploadClient.exclusions(this));
        return zones;
    }

    @Override
    public @Nullable StackWithBounds dataEnergistics$getGenericStackUnderMouse(double x, double y) {
        // Only processing input slots can answer, and only while the cursor is off the panel and
        // some slot is hovered.
        if (PatternEncodingUploadClient.contains(this, x, y)
                || menu.getMode() != EncodingMode.PROCESSING
                || hoveredSlot == null) {
            return null;
        }

        for (FakeSlot slot : menu.getProcessingInputSlots()) {
            if (slot != hoveredSlot || !slot.isActive()) {
                continue;
            }
            @Nullable GenericStack stack = GenericStack.fromItemStack(slot.getItem());
            // Only custom data keys with a positive amount are reported; any other content in the
            // hovered input gives null.
            if (stack == null || !DEAE2Keys.isCustomKey(stack.what()) || stack.amount() <= 0L) {
                return null;
            }
            // Bounds are the slot's 16 by 16 area, shifted from menu to screen coordinates by
            // leftPos and topPos.
            return new StackWithBounds(stack, new Rect2i(leftPos + slot.x, topPos + slot.y, 16, 16));
        }
        return null;
    }

    @Unique
    private Rect2i dataEnergistics$encodeBounds() {
        // The live widget's rectangle is used when the widget exists and is visible.
        if (dataEnergistics$encodeWidget != null && dataEnergistics$encodeWidget.visible) {
            AbstractWidget widget = dataEnergistics$encodeWidget;
            return new Rect2i(widget.getX(), widget.getY(), widget.getWidth(), widget.getHeight());
        }

        // Otherwise the style's encodePattern entry is resolved against the screen rectangle, and
        // a zero or negative size falls back to 16. For example, a style of width 0 and height 12
        // gives a 16 by 12 rectangle.
        var style = this.getStyle().getWidget("encodePattern");
        var point = style.resolve(new Rect2i(leftPos, topPos, imageWidth, imageHeight));
        return new Rect2i(
                point.getX(),
                point.getY(),
                style.getWidth() > 0 ? style.getWidth() : 16,
                style.getHeight() > 0 ? style.getHeight() : 16);
    }

    @Unique
    private void dataEnergistics$updateControls() {
        if (dataEnergistics$encodeWidget != null) {
            // The original label is restored only when upload is disabled and a label was
            // captured; otherwise the hint is shown.
            Component original = dataEnergistics$originalEncodeMessage;
            dataEnergistics$encodeWidget.setMessage(
                    !PatternEncodingUploadClient.enabled(menu) && original != null
                            ? original
                            : DATA_ENERGISTICS_ENCODE_HINT);
        }
        if (dataEnergistics$sourceButton == null) {
            return;
        }

        // Both casts require the menu to also implement PatternEncodingSourceAware and
        // PatternEncodingPreferenceMenu, or they throw ClassCastException.
        dataEnergistics$sourceButton.setState(((PatternEncodingSourceAware) menu).data_energistics$isPatternSourceEnabled());
        PatternEncodingRankingContext context = ((PatternEncodingPreferenceMenu) menu)
                .data_energistics$getPreferenceSession()
                .rankingContext();
        // With no ranking context the detail line reads none; otherwise it names the context's
        // recipe type.
        dataEnergistics$sourceButton.setDetailLine(context == null
                ? Component.translatable("button.data_energistics.pattern_encoding_recipe_type_toggle.detail.none")
                : Component.translatable(
                        "button.data_energistics.pattern_encoding_recipe_type_toggle.detail",
                        PatternProviderRecipeTypeNames.resolveDisplayName(context.recipeTypeId())));

        // Visible and active change together, so a hidden button also ignores input.
        boolean visible = menu.getMode() == EncodingMode.PROCESSING;
        dataEnergistics$sourceButton.visible = visible;
        dataEnergistics$sourceButton.active = visible;
        // The button takes the X of the style's processingClearPattern position and sits 10 pixels
        // below it. This is recomputed on every update, so it follows the screen when it moves.
        var clear = this.getStyle().getWidget("processingClearPattern")
                .resolve(new Rect2i(leftPos, topPos, imageWidth, imageHeight));
        dataEnergistics$sourceButton.setX(clear.getX());
        dataEnergistics$sourceButton.setY(clear.getY() + 10);
    }

    @Override
    public int data_energistics$getProcessingInputAmountTarget() {
        return dataEnergistics$processingInputAmountTarget;
    }

    @Override
    public int data_energistics$getProcessingOutputAmountTarget() {
        return dataEnergistics$processingOutputAmountTarget;
    }
}
