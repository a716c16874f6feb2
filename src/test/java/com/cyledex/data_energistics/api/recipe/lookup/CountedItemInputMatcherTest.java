/*
 * Checks CountedItemInputMatcher, which hands counted ingredient requirements to numbered
 * inventory slots and returns one Assignment of slot index and item count per slot drawn from, or
 * null when the slots cannot meet every requirement.
 */
package com.cyledex.data_energistics.api.recipe.lookup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.cyledex.data_energistics.api.recipe.lookup.CountedItemInputMatcher.Assignment;
import com.cyledex.data_energistics.api.recipe.lookup.CountedItemInputMatcher.Requirement;

import it.unimi.dsi.fastutil.objects.ObjectList;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;

import org.junit.jupiter.api.Test;

class CountedItemInputMatcherTest {
    @Test
    void requirementsShareSlotsByFlowAndDrawEarlierSlotsFirst() {
        // the book-or-string requirement must leave the books to the book-only one
        var requirements = List.of(new Requirement(Ingredient.of(Items.BOOK, Items.STRING), 10), new Requirement(Ingredient.of(Items.BOOK), 70));
        ObjectList<ItemStack> slots = ObjectList.of(ItemStack.EMPTY, new ItemStack(Items.STRING, 10), new ItemStack(Items.BOOK, 64),
                ItemStack.EMPTY, new ItemStack(Items.BOOK, 10));

        // The first requirement takes slot 1's 10 strings; the book-only one takes 64 from slot 2
        // before 6 from slot 4, making 70 and leaving 4 books unused, which is allowed.
        assertEquals(List.of(new Assignment(1, 10), new Assignment(2, 64), new Assignment(4, 6)), CountedItemInputMatcher.match(requirements, slots));
        assertNull(CountedItemInputMatcher.match(List.of(new Requirement(Ingredient.of(Items.BOOK, Items.STRING), 20),
                new Requirement(Ingredient.of(Items.BOOK), 65)), slots), "84 items cannot give 20 and 65");
        // A book is there, yet the match fails because slot 1 holds an item no requirement
        // accepts.
        assertNull(CountedItemInputMatcher.match(Ingredient.of(Items.BOOK), 1, slots), "a string no requirement takes");
    }
}
