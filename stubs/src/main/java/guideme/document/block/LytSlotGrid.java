// Stand-in for GuideME's LytSlotGrid: a grid of 18-pixel item slots, each showing an ingredient.
package guideme.document.block;

import guideme.document.LytRect;
import guideme.layout.LayoutContext;
import guideme.render.RenderContext;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public class LytSlotGrid extends LytBlock {
    private static final int SLOT = 18;

    private final int width;
    private final int height;
    private final Ingredient[] slots;

    public LytSlotGrid(int width, int height) {
        this.width = width;
        this.height = height;
        this.slots = new Ingredient[width * height];
    }

    public static LytSlotGrid row(List<Ingredient> ingredients, boolean skipEmpty) {
        List<Ingredient> kept = kept(ingredients, skipEmpty);
        LytSlotGrid grid = new LytSlotGrid(kept.size(), 1);
        for (int index = 0; index < kept.size(); index++) {
            grid.setIngredient(index, 0, kept.get(index));
        }
        return grid;
    }

    public static LytSlotGrid column(List<Ingredient> ingredients, boolean skipEmpty) {
        List<Ingredient> kept = kept(ingredients, skipEmpty);
        LytSlotGrid grid = new LytSlotGrid(1, kept.size());
        for (int index = 0; index < kept.size(); index++) {
            grid.setIngredient(0, index, kept.get(index));
        }
        return grid;
    }

    public static LytSlotGrid columnFromStack(List<ItemStack> stacks, boolean skipEmpty) {
        return column(stacks.stream().map(stack -> Ingredient.of(java.util.stream.Stream.of(stack))).toList(), skipEmpty);
    }

    private static List<Ingredient> kept(List<Ingredient> ingredients, boolean skipEmpty) {
        List<Ingredient> kept = new ArrayList<>();
        for (Ingredient ingredient : ingredients) {
            if (!skipEmpty || !ingredient.isEmpty()) {
                kept.add(ingredient);
            }
        }
        return kept;
    }

    public void setIngredient(int x, int y, Ingredient ingredient) {
        slots[y * width + x] = ingredient;
    }

    public Ingredient getIngredient(int x, int y) {
        return slots[y * width + x];
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    protected LytRect computeLayout(LayoutContext context, int x, int y, int availableWidth) {
        return new LytRect(x, y, width * SLOT, height * SLOT);
    }

    @Override
    protected void onLayoutMoved(int deltaX, int deltaY) {
    }

    /**
     * Both render methods draw nothing in this stub, unlike GuideME's slot grid, which draws the
     * slot backgrounds and the ingredients' items.
     */
    @Override
    public void renderBatch(RenderContext context, MultiBufferSource buffers) {
    }

    @Override
    public void render(RenderContext context) {
    }
}
