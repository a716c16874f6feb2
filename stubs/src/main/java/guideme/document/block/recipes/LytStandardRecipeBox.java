// Stand-in for GuideME's LytStandardRecipeBox: a recipe shown in a guide as a titled box with an icon and a body.
package guideme.document.block.recipes;

import guideme.document.LytRect;
import guideme.document.LytSize;
import guideme.document.block.LytBlock;
import guideme.document.block.LytBox;
import guideme.document.block.LytGuiSprite;
import guideme.document.block.LytHBox;
import guideme.document.block.LytSlotGrid;
import guideme.layout.LayoutContext;
import guideme.render.GuiAssets;

import java.util.List;

import net.minecraft.data.registries.VanillaRegistries;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;

import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;

import org.jspecify.annotations.Nullable;

public class LytStandardRecipeBox<T extends Recipe<?>> extends LytBox {
    private final RecipeHolder<T> recipe;
    private final String title;
    private final @Nullable LytBlock icon;
    private final LytBlock body;

    private LytStandardRecipeBox(RecipeHolder<T> recipe, String title, @Nullable LytBlock icon, LytBlock body) {
        this.recipe = recipe;
        this.title = title;
        this.icon = icon;
        this.body = body;
        if (icon != null) {
            append(icon);
        }
        append(body);
    }

    public static Builder builder() {
        return new Builder();
    }

    public RecipeHolder<T> getRecipe() {
        return recipe;
    }

    public String getTitle() {
        return title;
    }

    public @Nullable LytBlock getIcon() {
        return icon;
    }

    public LytBlock getBody() {
        return body;
    }

    /**
     * The title is kept but never laid out or drawn in this stub, unlike GuideME's recipe box,
     * which shows the title text in its header.
     */
    @Override
    protected LytRect computeLayout(LayoutContext context, int x, int y, int availableWidth) {
        // The title row (icon and title) is 18 pixels high; the body goes under it.
        if (icon != null) {
            icon.layout(context, x, y, availableWidth);
        }
        LytRect laid = body.layout(context, x, y + 18, availableWidth);
        return new LytRect(x, y, Math.max(laid.width(), icon != null ? icon.getBounds().width() : 0), laid.bottom() - y);
    }

    public static class Builder {
        private String title = "";
        private @Nullable LytBlock icon;
        private @Nullable LytBlock body;
        private @Nullable LytBlock input;
        private @Nullable LytBlock output;

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder icon(LytBlock icon) {
            this.icon = icon;
            return this;
        }

        /** The item as a one-slot icon. */
        public Builder icon(ItemLike item) {
            return icon(LytSlotGrid.row(List.of(Ingredient.of(item)), false));
        }

        public Builder input(LytBlock input) {
            this.input = input;
            return this;
        }

        /** The recipe's result stack as a one-slot output. */
        public Builder outputFromResultOf(RecipeHolder<?> recipe) {
            this.output = LytSlotGrid.columnFromStack(List.of(recipe.value().getResultItem(VanillaRegistries.createLookup())), true);
            return this;
        }

        public Builder customBody(LytBlock body) {
            this.body = body;
            return this;
        }

        public <T extends Recipe<?>> LytStandardRecipeBox<T> build(RecipeHolder<T> recipe) {
            LytBlock shown = body;
            if (shown == null && input != null && output != null) {
                // Without a custom body: the input, an arrow and the output in a row.
                LytHBox row = new LytHBox();
                row.append(input);
                row.append(new LytGuiSprite(GuiAssets.ARROW, new LytSize(24, 17)));
                row.append(output);
                shown = row;
            }
            if (shown == null) {
                throw new IllegalStateException("A recipe box needs a body, or an input and an output");
            }
            return new LytStandardRecipeBox<>(recipe, title, icon, shown);
        }
    }
}
