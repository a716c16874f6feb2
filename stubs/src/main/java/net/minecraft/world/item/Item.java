// Stand-in for Minecraft's Item: a registered kind of item with its maximum stack size and default data components,
// and the use, hit, mining, tooltip and bar hooks with vanilla's defaults; nothing is rendered.
package net.minecraft.world.item;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public class Item implements ItemLike {
    protected static final ResourceLocation BASE_ATTACK_DAMAGE_ID = ResourceLocation.withDefaultNamespace("base_attack_damage");
    protected static final ResourceLocation BASE_ATTACK_SPEED_ID = ResourceLocation.withDefaultNamespace("base_attack_speed");
    private final Holder.Reference<Item> builtInRegistryHolder = new Holder.Reference<>(this);
    private final int maxStackSize;
    private final DataComponentMap components;
    private final @org.jspecify.annotations.Nullable Item craftingRemainingItem;

    public Item(Item.Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.components = properties.components.build();
        this.craftingRemainingItem = properties.craftingRemainingItem;
    }

    /** NeoForge's extension: what a stack leaves behind when a recipe uses it (a bucket's empty bucket). */
    public ItemStack getCraftingRemainingItem(ItemStack stack) {
        return craftingRemainingItem == null ? ItemStack.EMPTY : new ItemStack(craftingRemainingItem);
    }

    /** The components every stack of this item starts with. */
    public DataComponentMap components() {
        return components;
    }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Always passes here, where Minecraft's Item starts eating when the stack has a food
        // component and the player can eat.
        return InteractionResultHolder.pass(player.getItemInHand(hand));
    }

    /** Called each tick for every stack in an entity's inventory. */
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
    }

    public void releaseUsing(ItemStack stack, Level level, LivingEntity livingEntity, int timeCharged) {
    }

    /** Called each tick while the item is in use, with the ticks left. */
    public void onUseTick(Level level, LivingEntity livingEntity, ItemStack stack, int remainingUseDuration) {
    }

    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // Always 0 here, where Minecraft gives a food stack its eating time.
        return 0;
    }

    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        return false;
    }

    /** True when the item is a tool (has the TOOL component). */
    public boolean mineBlock(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity miningEntity) {
        // Minecraft's version may also damage the tool for a block of nonzero hardness on the
        // server; no damage is done here.
        return stack.has(DataComponents.TOOL);
    }

    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
    }

    public Optional<TooltipComponent> getTooltipImage(ItemStack stack) {
        return Optional.empty();
    }

    /**
     * Always false here, where Minecraft shows the bar for a damaged stack.
     */
    public boolean isBarVisible(ItemStack stack) {
        return false;
    }

    /**
     * Fixed at full width here; Minecraft shortens it as damage grows.
     */
    public int getBarWidth(ItemStack stack) {
        return 13;
    }

    /**
     * Fixed white here; Minecraft shifts it from green toward red as damage grows.
     */
    public int getBarColor(ItemStack stack) {
        return 0xFFFFFF;
    }

    /** Whether repair materials mend this item in an anvil; plain items have none. */
    public boolean isValidRepairItem(ItemStack stack, ItemStack repairCandidate) {
        return false;
    }

    /** NeoForge's IItemExtension: whether an enchanted book may be applied to this item. */
    public boolean isBookEnchantable(ItemStack stack, ItemStack book) {
        return true;
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    /**
     * Always false here, where Minecraft allows a damageable item that stacks to one.
     */
    public boolean isEnchantable(ItemStack stack) {
        return false;
    }

    /** NeoForge's stack-aware enchantability; 0 means not enchantable at a table. */
    public int getEnchantmentValue(ItemStack stack) {
        return 0;
    }

    @Override
    public Item asItem() {
        return this;
    }

    /** The item's registry holder, which carries the tags bound to it. */
    public Holder.Reference<Item> builtInRegistryHolder() {
        return builtInRegistryHolder;
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    /** item.namespace.path, as Minecraft builds it from the registry id. */
    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? "item.unregistered" : "item." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    public Component getDescription() {
        return Component.translatable(getDescriptionId());
    }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? super.toString() : id.getPath();
    }

    /** What a tooltip is built against: the registries, when a level is at hand. */
    public interface TooltipContext {
        TooltipContext EMPTY = () -> null;

        HolderLookup.@Nullable Provider registries();
    }

    public static class Properties {
        private int maxStackSize = 64;
        private final DataComponentMap.Builder components = DataComponentMap.builder();
        private @org.jspecify.annotations.Nullable Item craftingRemainingItem;

        public Properties() {
            components.addAll(DataComponents.COMMON_ITEM_COMPONENTS);
        }

        public Properties stacksTo(int maxStackSize) {
            // Kept as a plain field, where Minecraft stores it as the max stack size component.
            this.maxStackSize = maxStackSize;
            return this;
        }

        /** A damageable item: one per stack, with the given maximum damage. */
        public Properties durability(int maxDamage) {
            this.maxStackSize = 1;
            return component(DataComponents.MAX_DAMAGE, maxDamage).component(DataComponents.DAMAGE, 0);
        }

        public Properties craftRemainder(Item item) {
            this.craftingRemainingItem = item;
            return this;
        }

        public Properties rarity(Rarity rarity) {
            return component(DataComponents.RARITY, rarity);
        }

        public Properties attributes(ItemAttributeModifiers attributes) {
            return component(DataComponents.ATTRIBUTE_MODIFIERS, attributes);
        }

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.set(type, value);
            return this;
        }
    }
}
