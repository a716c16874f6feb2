/*
 * Shows a three-row, scrollable column of crafting recipe outputs from a server snapshot, and
 * sends the id of the clicked recipe back through the request callback. create builds the element
 * tree, and the constructor finds its parts by the same ids, so it expects that tree (or one with
 * those ids) as root. apply rebuilds the choices only when the synced list tag differs from the
 * stored one and scrolls the selected recipe into view. It then calls scroll, which clamps the top
 * row and redraws every cell and the scrollbar. The panel stays hidden unless there are at least
 * two choices.
 */
package com.cyledex.data_energistics.client.gui.terminal.crafting;

import appeng.api.stacks.GenericStack;

import com.cyledex.data_energistics.client.gui.terminal.TerminalResourceCell;
import com.cyledex.data_energistics.client.gui.terminal.TerminalUiLayout;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Scroller;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import java.util.function.BiConsumer;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.NullMarked;

@NullMarked
public final class TerminalCraftingRecipesUi {

    private static final int ROWS = 3;
    private static final int CELL_SIZE = 18;
    /**
     * With 18-pixel cells this gives 3 × 18 = 54 pixels, the height of both the list and the
     * scrollbar.
     */
    private static final int HEIGHT = ROWS * CELL_SIZE;

    private final UIElement root;
    private final Scroller.Vertical scrollbar;
    private final HolderLookup.Provider registries;
    private final ObjectList<TerminalResourceCell> cells = new ObjectArrayList<>();
    private final ObjectList<Choice> choices = new ObjectArrayList<>();
    /**
     * Holds the last list received, so apply can skip reparsing an unchanged list; an empty first
     * snapshot counts as unchanged and leaves choices empty.
     */
    private ListTag previousRecipes = new ListTag();
    private String selected = "";
    /**
     * Index into choices of the recipe shown in the top cell; scroll keeps it within
     * 0..maximumFirst().
     */
    private int first;

    public TerminalCraftingRecipesUi(UIElement root, HolderLookup.Provider registries,
            BiConsumer<String, CompoundTag> request) {
        this.root = root;
        this.registries = registries;
        var list = TerminalUiLayout.require(root, "crafting_recipes", UIElement.class);
        for (int index = 0; index < ROWS; index++) {
            // The click lambda needs an effectively final copy of the loop index.
            int row = index;
            var cell = TerminalUiLayout.at(new TerminalResourceCell(), 0, index * CELL_SIZE, CELL_SIZE, CELL_SIZE);
            cell.addClass("terminal-crafting-choice");
            cell.onResourceClick(event -> {
                // Only a left click on a row that maps to an existing choice sends a request; the
                // highlight moves only when a later snapshot reports the new selection.
                if (event.button == 0 && first + row < choices.size()) {
                    var data = new CompoundTag();
                    data.putString("id", choices.get(first + row).id);
                    request.accept("crafting_recipe", data);
                }
            });
            cells.add(cell);
            list.addChild(cell);
        }
        scrollbar = TerminalUiLayout.require(root, "crafting_recipe_scroll", Scroller.Vertical.class);
        scrollbar.setRange(0f, 1f);
        scrollbar.setScrollBarSize(27.777779f);
        // Maps the normalized value back to a row, e.g. 5 choices give a maximum of 2, so 0.6
        // rounds to row 1; false stops the value being written back into the scrollbar that
        // produced it.
        scrollbar.setOnValueChanged(value -> scroll(Math.round(value * maximumFirst()), false));
        root.addEventListener("mouseWheel", event -> {
            // Positive deltaY moves up one row and negative moves down; scroll clamps, so wheeling
            // past either end does nothing, and stopping propagation keeps parent elements from
            // also scrolling.
            scroll(first + (event.deltaY > 0 ? -1 : 1), true);
            event.stopPropagation();
        });
        root.setVisible(false);
    }

    public static UIElement create() {
        // The 21-pixel width is the 18-pixel cell column plus the 3-pixel scrollbar placed at x =
        // 18.
        var root = TerminalUiLayout.at(new UIElement(), 103, 1, 21, HEIGHT);
        root.setId("crafting_choices");
        var list = TerminalUiLayout.at(new UIElement(), 0, 0, CELL_SIZE, HEIGHT);
        list.setId("crafting_recipes");
        list.setOverflowVisible(false);
        root.addChildren(
                list,
                TerminalUiLayout.at(TerminalUiLayout.recipeScrollbar("crafting_recipe_scroll"),
                        CELL_SIZE, 0, 3, HEIGHT));
        return root;
    }

    public void apply(CompoundTag snapshot) {
        ListTag entries = snapshot.getList("crafting_recipes", Tag.TAG_COMPOUND);
        boolean changed = !entries.equals(previousRecipes);
        if (changed) {
            // A copy is stored so later changes to the snapshot's tag cannot change what the next
            // comparison sees.
            previousRecipes = entries.copy();
            choices.clear();
            for (int index = 0; index < entries.size(); index++) {
                CompoundTag entry = entries.getCompound(index);
                choices.add(new Choice(entry.getString("id"),
                        ItemStack.parseOptional(registries, entry.getCompound("output"))));
            }
        }
        String selection = snapshot.getString("crafting_recipe");
        // The view is adjusted only when the list or the selection changes, so a user who scrolled
        // away is not pulled back by every snapshot.
        if (changed || !selected.equals(selection)) {
            selected = selection;
            for (int index = 0; index < choices.size(); index++) {
                if (choices.get(index).id.equals(selected)) {
                    // Scrolls as little as possible: a selection above the window becomes the top
                    // row, one below becomes the bottom row, e.g. first 0 and index 4 give first =
                    // 4 - 3 + 1 = 2, showing rows 2 to 4; an unknown id leaves first unchanged.
                    if (index < first)
                        first = index;
                    else if (index >= first + ROWS)
                        first = index - ROWS + 1;
                    break;
                }
            }
        }
        root.setVisible(choices.size() > 1);
        // Re-clamps first, which matters when the list has shrunk below the old top row.
        scroll(first, true);
    }

    private int maximumFirst() {
        // E.g. 5 choices give 2; three or fewer give 0, meaning there is nothing to scroll.
        return Math.max(0, choices.size() - ROWS);
    }

    private void scroll(int row, boolean updateScrollbar) {
        int maximum = maximumFirst();
        first = Math.clamp(row, 0, maximum);
        scrollbar.setActive(maximum > 0);
        if (maximum == 0)
            scrollbar.addClass("inactive-scroll");
        else
            scrollbar.removeClass("inactive-scroll");
        // One step equals one row's share of the normalized range, e.g. 1/2 when the maximum is 2.
        scrollbar.scrollerStyle(style -> style.scrollDelta(maximum == 0 ? 1f : 1f / maximum));
        if (updateScrollbar)
            scrollbar.setNormalizedValue(maximum == 0 ? 0f : (float) first / maximum, false);
        for (int index = 0; index < cells.size(); index++) {
            var cell = cells.get(index);
            // Cells past the end of the list are hidden, made inactive and cleared with a null
            // entry, so they neither draw nor accept clicks.
            boolean present = first + index < choices.size();
            cell.setVisible(present);
            cell.setActive(present);
            cell.entry(present
                    ? GenericStack.fromItemStack(choices.get(first + index).output)
                    : null, false);
            // The selected-recipe class is removed on every other cell, so the highlight follows
            // the recipe as the rows shift.
            if (present && choices.get(first + index).id.equals(selected))
                cell.addClass("selected-recipe");
            else
                cell.removeClass("selected-recipe");
        }
    }

    private record Choice(String id, ItemStack output) {
    }
}
