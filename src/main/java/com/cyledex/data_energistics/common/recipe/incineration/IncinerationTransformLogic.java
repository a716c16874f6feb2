/*
 * Turns items dropped beside fire burning on a recipe's base block into that recipe's results,
 * checking on each server-side item entity tick. For each tick, the ticking item's cached
 * candidate recipe ids are looked up. For each candidate, the code finds fire over the base block
 * near the item, gathers the item entities around that fire and asks the recipe to assign them to
 * its ingredients. The first candidate that fits, and whose base-block change either succeeds or
 * is not needed, shrinks the used stacks and spawns copies of its results beside the fire. The
 * candidate cache is instance state and is cleared whenever the recipe reload epoch changes.
 */
package com.cyledex.data_energistics.common.recipe.incineration;

import appeng.api.stacks.AEItemKey;

import com.cyledex.data_energistics.api.recipe.incineration.IncinerationRecipe;
import com.cyledex.data_energistics.common.data.DERecipes;
import com.cyledex.data_energistics.common.recipe.RecipeReloadEpoch;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectBidirectionalIterator;
import it.unimi.dsi.fastutil.objects.ObjectList;
import it.unimi.dsi.fastutil.objects.ObjectLists;
import it.unimi.dsi.fastutil.objects.Reference2IntMap;
import it.unimi.dsi.fastutil.objects.Reference2IntOpenHashMap;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import org.jspecify.annotations.Nullable;

/**
 * 焚烧产物生成逻辑。
 * <p>物品实体只充当“触发器”；转化时在其附近寻找位于配方底座方块上方的火焰，
 * 并收集火焰周围的物品作为配方输入。
 */
public final class IncinerationTransformLogic {
	/**
	 * This is the upper bound on cached item keys. Past it, the earliest-inserted entry is
	 * dropped, so the map acts as a first-in, first-out cache.
	 */
	private static final int RECIPE_CANDIDATE_CACHE_LIMIT = 256;
	/**
	 * Margin added on each side of the trigger's bounding box when scanning block positions for
	 * fire.
	 */
	private static final double FIRE_SEARCH_RADIUS = 0.35D;
	/**
	 * Margin around the fire block's unit cube within which item entities count as inputs.
	 */
	private static final double INPUT_SEARCH_RADIUS = 0.35D;

	/**
	 * The map keeps insertion order, so the first key in keySet is always the oldest entry and can
	 * be evicted.
	 */
	private final Object2ObjectLinkedOpenHashMap<RecipeCandidateKey, ObjectList<ResourceLocation>> recipeCandidateCache = new Object2ObjectLinkedOpenHashMap<>(RECIPE_CANDIDATE_CACHE_LIMIT, 0.75f);
	/**
	 * Reload epoch the cached entries were built in; a mismatch on lookup clears the whole cache.
	 */
	private long recipeCandidateCacheEpoch = Long.MIN_VALUE;

	@SubscribeEvent
	public void onEntityTick(EntityTickEvent.Pre event) {
		// Only live, non-empty item entities on the server act as triggers, so client-side copies
		// never convert items.
		if (!(event.getEntity() instanceof ItemEntity itemEntity) || itemEntity.level().isClientSide() || itemEntity.isRemoved() || itemEntity.getItem().isEmpty())
			return;

		tryTransform(itemEntity);
	}

	private void tryTransform(ItemEntity trigger) {
		Level level = trigger.level();
		ObjectList<ResourceLocation> candidateIds = findRecipeCandidateIds(level, trigger.getItem());
		if (candidateIds.isEmpty())
			return;

		// 只遍历触发物品可能参与的候选配方，避免扫描所有配方。
		for (ResourceLocation candidateId : candidateIds) {
			// Ids that no longer resolve to an incineration recipe are skipped.
			IncinerationRecipe recipe = resolveRecipe(level, candidateId);
			if (recipe == null)
				continue;
			BlockPos firePos = findFireOverBase(level, trigger, recipe);
			if (firePos == null)
				continue;

			// Inputs are gathered around the fire found for this recipe's base block, so items
			// near some other fire are not mixed in.
			Reference2IntMap<ItemEntity> usedItems = findUsedItems(recipe, getNearbyItems(level, firePos), trigger);
			if (usedItems == null)
				continue;

			BlockPos basePos = firePos.below();
			Optional<Block> transformedBlock = recipe.getTransformedBlock();
			// Results are produced in three cases: the recipe changes no block, the base already
			// is the target block, or setBlock with flags 3 (neighbour update plus client sync)
			// succeeds. If setBlock fails, the inputs stay untouched and the next candidate is
			// tried.
			if (transformedBlock.isEmpty() || transformedBlock.get() == level.getBlockState(basePos).getBlock() || level.setBlock(basePos, transformedBlock.get().defaultBlockState(), 3)) {
				// Inputs are consumed before results spawn, and at most one candidate fires per
				// tick.
				consumeInputs(usedItems);
				spawnResults(level, firePos, recipe.getResults());
				return;
			}
		}
	}

	private ObjectList<ResourceLocation> findRecipeCandidateIds(Level level, ItemStack stack) {
		long reloadEpoch = RecipeReloadEpoch.current();
		if (recipeCandidateCacheEpoch != reloadEpoch) {
			recipeCandidateCache.clear();
			recipeCandidateCacheEpoch = reloadEpoch;
		}

		// AE item keys ignore count, so stacks that differ only in size share one cache entry.
		RecipeCandidateKey key = new RecipeCandidateKey(reloadEpoch, AEItemKey.of(stack));
		ObjectList<ResourceLocation> cached = recipeCandidateCache.get(key);
		if (cached != null)
			return cached;

		ObjectArrayList<ResourceLocation> candidates = new ObjectArrayList<>();
		// Candidates are the recipes with at least one ingredient that accepts the stack, kept in
		// the recipe manager's order.
		for (RecipeHolder<IncinerationRecipe> holder : level.getRecipeManager().getAllRecipesFor(DERecipes.INCINERATION_TYPE.get())) {
			if (canBeIngredient(holder.value(), stack))
				candidates.add(holder.id());
		}

		// An empty result shares the immutable empty list. Other results are wrapped read-only
		// because the cached list is handed to every later caller.
		ObjectList<ResourceLocation> result = candidates.isEmpty() ? ObjectLists.emptyList() : ObjectLists.unmodifiable(candidates);
		recipeCandidateCache.put(key, result);
		// 超出上限时移除最早加入的缓存项
		if (recipeCandidateCache.size() > RECIPE_CANDIDATE_CACHE_LIMIT) {
			// The linked map's key iterator starts at the oldest insertion, and removing through
			// it evicts that entry; for example, the 257th distinct key pushes out the first.
			ObjectBidirectionalIterator<RecipeCandidateKey> eldest = recipeCandidateCache.keySet().iterator();
			eldest.next();
			eldest.remove();
		}
		return result;
	}

	/**
	 * True when any ingredient accepts the stack; a recipe with no ingredients never qualifies.
	 */
	private static boolean canBeIngredient(IncinerationRecipe recipe, ItemStack stack) {
		for (Ingredient ingredient : recipe.getIngredients()) {
			if (ingredient.test(stack))
				return true;
		}
		return false;
	}

	private static @Nullable IncinerationRecipe resolveRecipe(Level level, ResourceLocation recipeId) {
		RecipeHolder<?> holder = level.getRecipeManager().byKey(recipeId).orElse(null);
		return holder != null && holder.value() instanceof IncinerationRecipe recipe ? recipe : null;
	}

	/**
	 * The search covers every block position overlapped by the trigger's box grown by
	 * FIRE_SEARCH_RADIUS and returns the first fire block whose block below is the recipe's base.
	 * For example, a 0.25-wide item box centred at x=5.9 spans 5.775 to 6.025, which grows to
	 * 5.425 to 6.375, so block columns 5 and 6 are searched.
	 */
	private static @Nullable BlockPos findFireOverBase(Level level, ItemEntity trigger, IncinerationRecipe recipe) {
		AABB bounds = trigger.getBoundingBox().inflate(FIRE_SEARCH_RADIUS);
		BlockPos min = BlockPos.containing(bounds.minX, bounds.minY, bounds.minZ);
		BlockPos max = BlockPos.containing(bounds.maxX, bounds.maxY, bounds.maxZ);
		for (BlockPos firePos : BlockPos.betweenClosed(min, max)) {
			BlockPos basePos = firePos.below();
			if (level.getBlockState(firePos).is(Blocks.FIRE) && level.getBlockState(basePos).is(recipe.getBaseBlock()))
				return firePos.immutable();
		}
		return null;
	}

	private static ObjectList<ItemEntity> getNearbyItems(Level level, BlockPos firePos) {
		return new ObjectArrayList<>(level.getEntitiesOfClass(ItemEntity.class,
			new AABB(firePos).inflate(INPUT_SEARCH_RADIUS),
			item -> !item.isRemoved() && !item.getItem().isEmpty()));
	}

	/**
	 * Returns how many items to take from each entity, or null when the nearby stacks cannot
	 * satisfy the recipe or the trigger would supply none of them.
	 */
	private static @Nullable Reference2IntMap<ItemEntity> findUsedItems(IncinerationRecipe recipe, ObjectList<ItemEntity> nearbyItems, ItemEntity trigger) {
		ObjectList<ItemStack> stacks = new ObjectArrayList<>();
		for (ItemEntity itemEntity : nearbyItems)
			stacks.add(itemEntity.getItem());
		// The stacks are passed in nearbyItems order, so each returned entry, one per ingredient,
		// is read as an index into nearbyItems.
		int[] assigned = recipe.assignIngredients(stacks);
		if (assigned == null)
			return null;

		// triggerIndex is -1 when the trigger lies outside the input box; the loop then never runs
		// and null is returned.
		int triggerIndex = nearbyItems.indexOf(trigger);
		boolean triggerUsed = IntArrayList.wrap(assigned).contains(triggerIndex);
		// An unused trigger takes over an ingredient it fits; its items are all still free.
		for (int entry = 0; !triggerUsed && triggerIndex >= 0 && entry < assigned.length; entry++) {
			// The first ingredient the trigger fits is pointed at the trigger instead of its
			// previous entity, and setting triggerUsed ends the loop.
			if (recipe.getIngredients().get(entry).test(trigger.getItem())) {
				assigned[entry] = triggerIndex;
				triggerUsed = true;
			}
		}
		if (!triggerUsed)
			return null;
		Reference2IntOpenHashMap<ItemEntity> map = new Reference2IntOpenHashMap<>();
		// Each entry takes one item from its entity, so an entity filling two ingredients counts
		// twice; for example, assigned {0,0,2} gives entity 0 a count of 2 and entity 2 a count of
		// 1.
		for (int stack : assigned)
			map.addTo(nearbyItems.get(stack), 1);
		return map;
	}

	private static void consumeInputs(Reference2IntMap<ItemEntity> usedItems) {
		for (Reference2IntMap.Entry<ItemEntity> entry : usedItems.reference2IntEntrySet()) {
			ItemEntity itemEntity = entry.getKey();
			// The entity's own stack is shrunk, and an emptied entity is discarded so no empty
			// item lingers.
			itemEntity.getItem().shrink(entry.getIntValue());
			if (itemEntity.getItem().isEmpty())
				itemEntity.discard();
		}
	}

	private static void spawnResults(Level level, BlockPos firePos, List<ItemStack> results) {
		// Every result spawns at this one position.
		Vec3 outputPosition = findOutputPosition(level, firePos);
		for (ItemStack result : results) {
			if (result.isEmpty())
				continue;
			// Copies leave the recipe's stored result stacks unchanged.
			ItemEntity output = new ItemEntity(level, outputPosition.x, outputPosition.y, outputPosition.z, result.copy());
			output.setDefaultPickUpDelay();
			level.addFreshEntity(output);
		}
	}

	private static Vec3 findOutputPosition(Level level, BlockPos firePos) {
		// Drops at the first horizontal neighbour of the fire that is air, just above its floor;
		// otherwise the drop point is 1.2 blocks above the fire block.
		for (Direction direction : Direction.Plane.HORIZONTAL) {
			BlockPos neighbor = firePos.relative(direction);
			if (level.getBlockState(neighbor).isAir())
				return new Vec3(neighbor.getX() + 0.5D, neighbor.getY() + 0.2D, neighbor.getZ() + 0.5D);
		}
		return new Vec3(firePos.getX() + 0.5D, firePos.getY() + 1.2D, firePos.getZ() + 0.5D);
	}

	/**
	 * Record equality on epoch and item key lets matching items from the same reload share one
	 * cache entry.
	 */
	private record RecipeCandidateKey(long reloadEpoch, AEItemKey item) {
	}
}
