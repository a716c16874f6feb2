/*
 * Models one node of a research graph and renders it through a private element. The owner pushes
 * state in through state(), present() and content(). Changes to the presentation mode or the
 * content callback raise a revision counter. On each tick the element compares that counter with
 * the last revision it drew, and on a mismatch it rebuilds the costs and details sections. After
 * each layout pass the element writes its measured size back into the model and runs the
 * layoutChanged callback if the size changed. Selection and hover go out through callbacks keyed
 * by the research id.
 */
package com.cyledex.data_energistics.common.gui.research;

import com.cyledex.data_energistics.integration.ae.ae2.gui.resource.AeKeyAmountRow;
import com.lowdragmc.lowdraglib2.gui.texture.IGuiTexture;
import com.lowdragmc.lowdraglib2.gui.texture.ItemStackTexture;
import com.lowdragmc.lowdraglib2.gui.texture.SDFRectTexture;
import com.lowdragmc.lowdraglib2.gui.ui.Style;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.data.TextWrap;
import com.lowdragmc.lowdraglib2.gui.ui.data.Vertical;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Button;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;
import com.lowdragmc.lowdraglib2.gui.ui.rendering.GUIContext;
import com.lowdragmc.lowdraglib2.nodegraphtookit.api.port.PortCapacity;
import com.lowdragmc.lowdraglib2.nodegraphtookit.api.port.PortModelOptions;
import com.lowdragmc.lowdraglib2.nodegraphtookit.api.type.TypeHandles;
import com.lowdragmc.lowdraglib2.nodegraphtookit.gui.GraphElement;
import com.lowdragmc.lowdraglib2.nodegraphtookit.gui.dependency.ModelUpdateVisitor;
import com.lowdragmc.lowdraglib2.nodegraphtookit.gui.node.NodeElement;
import com.lowdragmc.lowdraglib2.nodegraphtookit.gui.node.NodeTitleElement;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.node.NodeModel;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.node.definition.NodeDefinitionScope;
import com.lowdragmc.lowdraglib2.utils.TextUtilities;

import dev.vfyjxf.taffy.style.AlignItems;
import dev.vfyjxf.taffy.style.FlexDirection;
import dev.vfyjxf.taffy.style.TaffyDisplay;
import dev.vfyjxf.taffy.style.TaffyPosition;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

final class ResearchGraphNode extends NodeModel {
    /**
     * Fixed width of the summary column; when the node is expanded, the cost column's width is
     * added to it.
     */
    private static final int SUMMARY_WIDTH = 112;
    private final ResourceLocation researchId;
    private final IGuiTexture icon;
    private final Consumer<ResourceLocation> selection;
    private final BiConsumer<ResourceLocation, Boolean> hover;
    private final Runnable layoutChanged;
    private Component status = Component.empty();
    private Progress progress = Progress.IDLE;
    private Presentation presentation = Presentation.COLLAPSED;
    /**
     * Raised by present() only on a real mode change and by every content() call; the element
     * redraws sections whenever this differs from its own renderedRevision.
     */
    private int presentationRevision;
    /**
     * Last measured size, written by the element in onLayoutChanged; these starting values hold
     * only until the first layout pass.
     */
    private int layoutWidth = SUMMARY_WIDTH;
    private int layoutHeight = 48;
    /**
     * Fills the costs and details containers when the node is expanded; while null those
     * containers stay empty.
     */
    private @Nullable BiConsumer<UIElement, UIElement> content;

    ResearchGraphNode(ResourceLocation id, Component title, ItemStack icon, Consumer<ResourceLocation> selection, BiConsumer<ResourceLocation, Boolean> hover, Runnable layoutChanged) {
        this.researchId = id;
        this.icon = new ItemStackTexture(icon);
        this.selection = selection;
        this.hover = hover;
        this.layoutChanged = layoutChanged;
        setTitle(title);
        setMinWidth(SUMMARY_WIDTH);
        setCollapsed(true);
    }

    ResourceLocation researchId() { return researchId; }
    /**
     * Does not raise the revision, because the status text is copied into the label on every tick
     * anyway.
     */
    void state(Component status, Progress progress) { this.status = status; this.progress = progress; }
    Progress progress() { return progress; }
    int connectionColor() { return progress.connectionColor; }
    /**
     * Setting the mode it already has is ignored, so an unchanged mode does not force the sections
     * to be rebuilt.
     */
    void present(Presentation presentation) {
        if (this.presentation == presentation) return;
        this.presentation = presentation; presentationRevision++;
    }
    Presentation presentation() { return presentation; }
    int layoutHeight() { return layoutHeight; }
    int layoutWidth() { return layoutWidth; }
    /**
     * Always raises the revision, even for the same callback, so a call here forces the next tick
     * to refill the sections.
     */
    void content(BiConsumer<UIElement, UIElement> content) { this.content = content; presentationRevision++; }

    @Override
    protected void onDefineNode(NodeDefinitionScope<? extends NodeModel> scope) {
        var input = addInputPort("requires", TypeHandles.BOOL, null, null, PortModelOptions.NO_EMBEDDED_CONSTANT, null, null);
        input.setTitle(Component.empty());
        input.setPortCapacity(PortCapacity.MULTIPLE);
        var output = addOutputPort("unlocks", TypeHandles.BOOL, null, null, PortModelOptions.NONE);
        output.setTitle(Component.empty());
        output.setPortCapacity(PortCapacity.MULTIPLE);
    }
    @Override public IGuiTexture getNodeIcon() { return icon; }
    @Override public GraphElement<?> createElementUI() { return new ResearchNodeElement(this); }

    /**
     * borderColor is used for the node outline; connectionColor is what connectionColor() exposes
     * for edges.
     */
    enum Progress { IDLE(0xFFF2F2F2, 0xFFF2F2F2), RUNNING(0xFF9CD9FF, 0xFF9CD9FF), COMPLETED(0xFF1C7653, 0xFF46DBC2); private final int borderColor, connectionColor; Progress(int borderColor, int connectionColor) { this.borderColor = borderColor; this.connectionColor = connectionColor; } }
    enum Presentation { COLLAPSED, COSTS, DETAILS }

    private static final class ResearchNodeElement extends NodeElement {
        private final ResearchGraphNode research;
        private final NodeTitleElement title;
        private final UIElement header = new UIElement(), summary = new UIElement(), costs = new UIElement(), details = new UIElement();
        private final Label status = ResearchUiParts.label(Component.empty());
        private final SDFRectTexture border = ResearchUiParts.rounded(0).setStroke(1f).setBorderColor(0xFFF2F2F2);
        private final SDFRectTexture summaryBackground = ResearchUiParts.rounded(0xFF9AB5A5);
        private final SDFRectTexture sectionBackground = ResearchUiParts.rounded(0xFFCBCCD4);
        /**
         * -1 never equals a real revision (it starts at 0 and only increases), so the first tick
         * always builds the sections; a cost width of 0 stands for the collapsed state.
         */
        private int renderedRevision = -1, renderedCostWidth;
        /**
         * Last hover state sent to the model's callback, so the callback fires only on a change.
         */
        private boolean pointerInside;

        ResearchNodeElement(ResearchGraphNode model) {
            super(model);
            this.research = model;
            // After every model update the title clears its tooltip and hides the colour line;
            // importantPipeline is used so these settings win over the values the base update
            // applies.
            title = new NodeTitleElement(model) {
                @Override
                public void updateUIFromModel(ModelUpdateVisitor visitor) {
                    super.updateUIFromModel(visitor);
                    Style.importantPipeline(getNodeTittle().getStyle(), style -> style.tooltips(new Component[0]));
                    Style.importantPipeline(getColorLine().getLayout(), layout -> layout.display(TaffyDisplay.NONE));
                }
            };
            // Reacts only to button 0, and ignores clicks whose target path contains a Button, so
            // buttons inside the content do not also select the node.
            addEventListener("mouseClick", event -> {
                if (event.button != 0 || event.target.getStructurePath().stream().anyMatch(Button.class::isInstance)) return;
                refreshHover();
                research.selection.accept(research.researchId);
            });
            // Hover is re-checked on enter, on leave and on every tick, because hover can change
            // without either event firing on this element.
            addEventListener("mouseEnter", event -> refreshHover(), true);
            addEventListener("mouseLeave", event -> refreshHover(), true);
            addEventListener("tick", event -> {
                refreshHover();
                status.setText(research.status);
                if (renderedRevision != research.presentationRevision) {
                    renderedRevision = research.presentationRevision;
                    var showDetails = research.presentation;
                    ResearchUiParts.show(costs, showDetails != Presentation.COLLAPSED);
                    ResearchUiParts.show(details, showDetails == Presentation.DETAILS);
                    // Clearing before refilling keeps repeated rebuilds from stacking duplicate
                    // children.
                    costs.clearAllChildren(); details.clearAllChildren();
                    if (showDetails != Presentation.COLLAPSED && research.content != null) research.content.accept(costs, details);
                    // Re-measures after refilling, since the new content may need a different cost
                    // column width.
                    resizeCosts();
                }
            });
        }

        /**
         * Assigns pointerInside inside the callback argument, so the stored state and the reported
         * state cannot diverge.
         */
        private void refreshHover() { var inside = isSelfOrChildHover(); if (pointerInside != inside) research.hover.accept(research.researchId, pointerInside = inside); }
        @Override public boolean wantsDefaultMouseWiring() { return false; }

        /**
         * The title element is the only part, which keeps the base class's default parts from
         * being added.
         */
        @Override protected void buildPartList() { parts.add(nodeTittle = title); }
        /**
         * Builds a column holding a header row (summary then costs) with the details section below
         * it. The first visibility matches the current presentation, so nothing flickers before
         * the first tick.
         */
        @Override protected void buildUI() {
            Style.importantPipeline(getLayout(), layout -> layout.positionType(TaffyPosition.ABSOLUTE));
            layout(layout -> layout.width(research.layoutWidth).heightAuto().paddingAll(0).gapAll(0).flexDirection(FlexDirection.COLUMN));
            style(style -> style.backgroundTexture(ResearchUiParts.rounded(0xFF46DBC2)));
            header.layout(layout -> layout.widthPercent(100).heightAuto().flexDirection(FlexDirection.ROW).alignItems(AlignItems.STRETCH).gapAll(0).flexShrink(0));
            summary.layout(layout -> layout.width(SUMMARY_WIDTH).heightAuto().paddingAll(3).gapAll(2).flexDirection(FlexDirection.COLUMN).flexShrink(0));
            title.style(style -> style.backgroundTexture(ResearchUiParts.roundedFrame(0xFFCBCCD4, 0xFFF2F2F2)));
            title.layout(layout -> layout.widthPercent(100).height(26).paddingVertical(3).paddingHorizontal(4).flexShrink(0));
            title.getTitleContainer().layout(layout -> layout.flex(1).widthPercent(100).minWidth(0).minHeight(0).alignItems(AlignItems.CENTER).gapAll(4));
            title.getNodeTittle().textStyle(style -> style.adaptiveWidth(false).adaptiveHeight(false).fontSize(10).textColor(0xFF141D30).textShadow(false).textWrap(TextWrap.HOVER_ROLL).textAlignVertical(Vertical.CENTER));
            title.getNodeTittle().layout(layout -> layout.flex(1).minWidth(0).heightPercent(100));
            title.getNodeIcon().layout(layout -> layout.width(16).height(16).flexShrink(0));
            status.textStyle(style -> style.fontSize(9).textColor(0xFF141D30).textShadow(false));
            summary.addChildren(title, status);

            costs.layout(layout -> layout.width(60).heightAuto().paddingAll(6).gapAll(3).flexDirection(FlexDirection.COLUMN).flexShrink(0));
            details.layout(layout -> layout.widthPercent(100).heightAuto().paddingAll(6).gapAll(3).flexDirection(FlexDirection.COLUMN).flexShrink(0));
            header.addChildren(summary, costs);
            addChildren(header, details);
            ResearchUiParts.show(costs, research.presentation != Presentation.COLLAPSED);
            ResearchUiParts.show(details, research.presentation == Presentation.DETAILS);
        }

        /**
         * Sizes the cost column to its content: the width is ceiled, clamped to 48..240, then 12
         * is added for padding. For example, content 30.2 gives 31, clamped to 48, plus 12 is 60,
         * so the node is 112+60=172 wide; content 300 gives 252; collapsed gives 0 and a 112-wide
         * node. The early return matters because onLayoutChanged calls this method, and
         * re-applying the same width would just relayout again.
         */
        private void resizeCosts() {
            int width = 0;
            if (research.presentation != Presentation.COLLAPSED) {
                var contentWidth = preferredCostWidth(costs);
                var targetCostWidth = Math.clamp((int) Math.ceil(contentWidth), 48, 240) + 12;
                width = targetCostWidth;
            }
            if (renderedCostWidth == width) return;
            var targetCostWidth = width;
            renderedCostWidth = targetCostWidth;
            var targetWidth = SUMMARY_WIDTH + renderedCostWidth;
            layout(layout -> layout.width(targetWidth));
            costs.layout(layout -> layout.width(renderedCostWidth));
        }

        /**
         * Takes the widest preferred width found anywhere in the subtree.
         */
        private static float preferredCostWidth(UIElement element) {
            // Amount rows report their own preferred width.
            if (element instanceof AeKeyAmountRow row) return row.preferredWidth();
            var width = 0f;
            for (var child : element.getChildren()) width = Math.max(width, preferredCostWidth(child));
            // Labels contribute the width of their unwrapped text.
            return element instanceof Label label ? Math.max(width, preferredLabelWidth(label)) : width;
        }

        /**
         * Lays the text out with Float.MAX_VALUE as the wrap width, so no line wraps, and takes
         * the widest line's width.
         */
        private static float preferredLabelWidth(Label label) {
            var style = label.getTextStyle();
            var width = 0f;
            for (var line : TextUtilities.computeFormattedLines(label.getFont(), TextUtilities.withFont(label.getText(),
                    style.font()), style.fontSize(), Float.MAX_VALUE)) {
                width = Math.max(width, line.getB());
            }
            return width;
        }
        /**
         * Fixes the cost width first, then rounds the measured size up to whole pixels. The model
         * is updated and layoutChanged is run only when either dimension differs, which keeps the
         * graph from relaying out on every pass.
         */
        @Override protected void onLayoutChanged() {
            super.onLayoutChanged();
            resizeCosts();
            var measuredWidth = (int) Math.ceil(getSizeWidth()); var measuredHeight = (int) Math.ceil(getSizeHeight());
            if (research.layoutWidth != measuredWidth || research.layoutHeight != measuredHeight) {
                research.layoutWidth = measuredWidth; research.layoutHeight = measuredHeight; research.layoutChanged.run();
            }
        }

        /**
         * The summary always gets its own background. The costs and details backgrounds are drawn
         * only in the modes that show them, each inset by one pixel on the side that touches the
         * rest of the node.
         */
        @Override public void drawBackgroundAdditional(GUIContext graphics) {
            super.drawBackgroundAdditional(graphics);
            graphics.drawTexture(summaryBackground, summary.getPositionX(), summary.getPositionY(),
                    summary.getSizeWidth(), summary.getSizeHeight());
            if (research.presentation != Presentation.COLLAPSED) {
                graphics.drawTexture(sectionBackground, costs.getPositionX() + 1, costs.getPositionY(),
                        costs.getSizeWidth() - 1, costs.getSizeHeight());
            }
            if (research.presentation == Presentation.DETAILS) {
                graphics.drawTexture(sectionBackground, details.getPositionX(), details.getPositionY() + 1,
                        details.getSizeWidth(), details.getSizeHeight() - 1);
            }
        }
        @Override public void drawBackgroundOverlay(GUIContext graphics) {
            // Because && binds tighter than ||, a selected or hovered node is always light blue,
            // while a related highlight applies only to an IDLE node. Otherwise the progress
            // border colour is used. A missing prerequisite or an exclusion in the graph view then
            // overrides this with red, and a winning route doubles the stroke.
            var color = isSelected() || isSelfOrChildHover() || shouldBeHighlighted() && research.progress == Progress.IDLE ? 0xFF9CD9FF : research.progress.borderColor;
            var stroke = 1f;
            if (graphView instanceof ResearchGraphView view) {
                if (view.missingPrerequisite(research.researchId) || view.excluded(research.researchId)) color = 0xFFE06B75;
                if (view.winningRoute(research.researchId)) stroke = 2f;
            }
            border.setStroke(stroke);
            // The border colour is set only when it differs from the current one.
            if (border.getBorderColor() != color) border.setBorderColor(color);
            graphics.drawTexture(border, getPositionX(), getPositionY(), getSizeWidth(), getSizeHeight());
        }
        /**
         * Inside a ResearchGraphView, highlighting follows the view's relation test for this
         * research id instead of the default behaviour.
         */
        @Override public boolean shouldBeHighlighted() { return graphView instanceof ResearchGraphView view ? view.related(research.researchId) : super.shouldBeHighlighted(); }
    }
}
