/*
 * Wraps an optional EMI recipe handler so that EMI recipe transfers also reach the player terminal
 * overlay. When the overlay can supply the recipe and the wrapped handler is a
 * StandardRecipeHandler, craft sends supply targets built from that handler's crafting slots and
 * skips the handler's own craft. Otherwise the wrapped handler crafts as usual, and prepared
 * pattern data is sent alongside whenever prepare produces it. Both paths rebuild one chosen input
 * per ingredient through inputs. Targets and pattern data are recomputed on every canCraft and
 * craft call instead of being kept between them.
 */
package com.cyledex.data_energistics.integration.viewer.emi.transfer;

import appeng.api.stacks.GenericStack;
import appeng.integration.modules.emi.EmiStackHelper;

import com.cyledex.data_energistics.client.terminal.TerminalOverlayClient;
import com.cyledex.data_energistics.client.terminal.encoding.TerminalViewerRecipeTransfer;

import dev.emi.emi.api.recipe.EmiPlayerInventory;
import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.handler.EmiCraftContext;
import dev.emi.emi.api.recipe.handler.EmiRecipeHandler;
import dev.emi.emi.api.recipe.handler.StandardRecipeHandler;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.screen.RecipeScreen;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.inventory.AbstractContainerMenu;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

@NullMarked
public final class PlayerTerminalEmiRecipeTransfer<T extends AbstractContainerMenu> implements EmiRecipeHandler<T> {
    /**
     * The handler being wrapped; when it is null the inventory is empty and every recipe counts as
     * supported.
     */
    private final @Nullable EmiRecipeHandler<T> host;

    public PlayerTerminalEmiRecipeTransfer(@Nullable EmiRecipeHandler<T> host) {
        this.host = host;
    }

    public static boolean recipeScreen(@Nullable Screen screen) {
        return screen instanceof RecipeScreen;
    }

    @Override
    public EmiPlayerInventory getInventory(AbstractContainerScreen<T> screen) {
        // With no host, an empty inventory is reported, so EMI sees no player stacks.
        return host == null ? new EmiPlayerInventory(ObjectList.of()) : host.getInventory(screen);
    }

    @Override
    public boolean supportsRecipe(EmiRecipe recipe) {
        return host == null || host.supportsRecipe(recipe);
    }

    @Override
    public boolean alwaysDisplaySupport(EmiRecipe recipe) {
        return false;
    }

    @Override
    public boolean canCraft(EmiRecipe recipe, EmiCraftContext<T> context) {
        // The checks short-circuit in order, so prepare only runs when neither supply targets nor
        // the host accept the recipe.
        return hostTargets(recipe, context) != null
                || (host != null && host.canCraft(recipe, context))
                || prepare(recipe, context) != null;
    }

    @Override
    public boolean craft(EmiRecipe recipe, EmiCraftContext<T> context) {
        // Pattern data is built before the target check so it can be sent both with a supply and
        // with a host craft.
        var data = prepare(recipe, context);
        var targets = hostTargets(recipe, context);
        if (targets != null) {
            if (data != null) {
                TerminalOverlayClient.transferRecipe(context.getScreenHandler(), data);
            }
            // When supply targets exist, the host's own craft is never called and the transfer
            // always reports success.
            TerminalOverlayClient.supplyRecipe(context.getScreenHandler(), targets);
            return true;
        }
        // The host crafts only after its own canCraft passes; for example, if the host refuses but
        // prepare returns data, transferRecipe is still sent and the result is true.
        boolean hostCrafted = host != null && host.canCraft(recipe, context) && host.craft(recipe, context);
        if (data != null) {
            TerminalOverlayClient.transferRecipe(context.getScreenHandler(), data);
        }
        return hostCrafted || data != null;
    }

    /**
     * Produces exactly one entry per recipe ingredient, in recipe order, so positions line up with
     * the inputs. Alternatives that cannot be converted to a GenericStack are dropped before
     * choose picks one for the menu using the ingredient amount. An entry may be null.
     */
    private ObjectList<@Nullable GenericStack> inputs(EmiRecipe recipe, T menu) {
        ObjectList<@Nullable GenericStack> inputs = new ObjectArrayList<>();
        for (var ingredient : recipe.getInputs()) {
            ObjectList<GenericStack> alternatives = new ObjectArrayList<>();
            for (EmiStack stack : ingredient.getEmiStacks()) {
                var value = EmiStackHelper.toGenericStack(stack);
                if (value != null) {
                    alternatives.add(value);
                }
            }
            inputs.add(TerminalViewerRecipeTransfer.choose(menu, alternatives, ingredient.getAmount()));
        }
        return inputs;
    }

    private @Nullable CompoundTag hostTargets(EmiRecipe recipe, EmiCraftContext<T> context) {
        // Both the overlay's supply capability and a StandardRecipeHandler host are required,
        // because the crafting slots come from that handler.
        if (!TerminalOverlayClient.canSupplyRecipe(context.getScreenHandler()) || !(host instanceof StandardRecipeHandler<T> standard)) {
            return null;
        }
        var backing = recipe.getBackingRecipe();
        return TerminalViewerRecipeTransfer.hostTargets(
                context.getScreenHandler(),
                backing == null ? null : backing.value(),
                new ObjectArrayList<>(standard.getCraftingSlots(recipe, context.getScreenHandler())),
                inputs(recipe, context.getScreenHandler()));
    }

    private @Nullable CompoundTag prepare(EmiRecipe recipe, EmiCraftContext<T> context) {
        var backing = recipe.getBackingRecipe();
        // Holds one entry per recipe output, null where conversion fails, so indexes match the
        // recipe's outputs.
        ObjectList<@Nullable GenericStack> outputs = new ObjectArrayList<>();
        for (EmiStack stack : recipe.getOutputs()) {
            outputs.add(EmiStackHelper.toGenericStack(stack));
        }
        return TerminalViewerRecipeTransfer.prepare(
                context.getScreenHandler(),
                backing == null ? null : backing.value(),
                inputs(recipe, context.getScreenHandler()),
                outputs,
                EmiPatternTransferContextBridge.resolve(recipe).recipeTypeId(),
                EmiPatternTransferContextBridge.resolveRecipeId(backing, recipe));
    }
}
