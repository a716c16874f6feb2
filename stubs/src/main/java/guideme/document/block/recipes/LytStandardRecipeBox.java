// Stand-in for GuideME's LytStandardRecipeBox: a recipe shown in a guide as a titled box with an icon and a body.
package guideme.document.block.recipes;

import guideme.document.LytRect;
import guideme.document.block.LytBlock;
import guideme.document.block.LytBox;
import guideme.layout.LayoutContext;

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

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder icon(LytBlock icon) {
            this.icon = icon;
            return this;
        }

        public Builder customBody(LytBlock body) {
            this.body = body;
            return this;
        }

        public <T extends Recipe<?>> LytStandardRecipeBox<T> build(RecipeHolder<T> recipe) {
            if (body == null) {
                throw new IllegalStateException("A recipe box needs a body");
            }
            return new LytStandardRecipeBox<>(recipe, title, icon, body);
        }
    }
}
