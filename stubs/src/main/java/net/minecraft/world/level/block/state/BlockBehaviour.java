// Stand-in for Minecraft's BlockBehaviour: the overridable block hooks, and BlockStateBase, through which the world calls them.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
    }

    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (state.hasBlockEntity() && !state.is(newState.getBlock())) {
            level.removeBlockEntity(pos);
        }
    }

    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos,
                                   boolean movedByPiston) {
    }

    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        return InteractionResult.PASS;
    }

    public static class Properties {
        private boolean replaceable;
        private float destroyTime;
        private boolean hasCollision = true;

        public static Properties of() {
            return new Properties();
        }

        public Properties replaceable() {
            this.replaceable = true;
            return this;
        }

        public Properties strength(float strength) {
            this.destroyTime = strength;
            return this;
        }

        /**
         * Drops the explosion resistance, unlike Minecraft, which stores it; there the
         * one-argument strength also sets both values.
         */
        public Properties strength(float destroyTime, float explosionResistance) {
            return strength(destroyTime);
        }

        public Properties noCollission() {
            this.hasCollision = false;
            return this;
        }

        /**
         * Does nothing in this stub; in Minecraft it marks the block as one that does not occlude,
         * so neighbouring faces are still drawn.
         */
        public Properties noOcclusion() {
            return this;
        }
    }

    /** A block with one value for each of its properties; the world reaches the block's hooks through it. */
    public abstract static class BlockStateBase {
        private final Block block;
        private final Map<Property<?>, Comparable<?>> values;

        protected BlockStateBase(Block block, Map<Property<?>, Comparable<?>> values) {
            this.block = block;
            this.values = Map.copyOf(values);
        }

        /** The colour the block shows on maps; the stand-in's blocks have none. */
        public MapColor getMapColor(BlockGetter level, BlockPos pos) {
            return MapColor.NONE;
        }

        protected abstract BlockState asState();

        public Block getBlock() {
            return block;
        }

        public boolean is(Block other) {
            return block == other;
        }

        /** NeoForge's IBlockStateExtension: what pick-block gives for the block (its item). */
        public net.minecraft.world.item.ItemStack getCloneItemStack(net.minecraft.world.phys.HitResult target,
                net.minecraft.world.level.LevelReader level, net.minecraft.core.BlockPos pos, net.minecraft.world.entity.player.Player player) {
            return new net.minecraft.world.item.ItemStack(block.asItem());
        }

        /**
         * True only for Blocks.AIR; in Minecraft isAir also holds for cave air and void air, which
         * this stub does not register.
         */
        public boolean isAir() {
            return block == Blocks.AIR;
        }

        /** In the stand-in every block but air is a full cube, in the block's own coordinates. */
        public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
            return new VoxelShape(isAir() ? List.of() : List.of(new AABB(0, 0, 0, 1, 1, 1)));
        }

        public boolean canBeReplaced() {
            return block.properties.replaceable;
        }

        /** Replaceable blocks give way, except to the item of the block itself. */
        public boolean canBeReplaced(BlockPlaceContext context) {
            return block.properties.replaceable && (context.getItemInHand().isEmpty() || !context.getItemInHand().is(block.asItem()));
        }

        /** Negative for unbreakable blocks. */
        public float getDestroySpeed(BlockGetter level, BlockPos pos) {
            return block.properties.destroyTime;
        }

        public boolean hasCollision() {
            return block.properties.hasCollision;
        }

        /** The fluid in the block space: a liquid block's source, else none. */
        public FluidState getFluidState() {
            return block instanceof LiquidBlock liquid ? liquid.fluid.defaultFluidState() : Fluids.EMPTY.defaultFluidState();
        }

        public boolean hasBlockEntity() {
            return block instanceof net.minecraft.world.level.block.EntityBlock;
        }

        public boolean hasProperty(Property<?> property) {
            return values.containsKey(property);
        }

        @SuppressWarnings("unchecked")
        public <T extends Comparable<T>> T getValue(Property<T> property) {
            Comparable<?> value = values.get(property);
            if (value == null) {
                throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
            }
            return (T) value;
        }

        /**
         * Builds a new state object on every call, so equal states can be different objects; in
         * Minecraft it returns the single shared instance for that combination of values, which
         * callers may compare with ==.
         */
        public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
            if (!values.containsKey(property)) {
                throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
            }
            if (!property.getPossibleValues().contains(value)) {
                throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
            }
            Map<Property<?>, Comparable<?>> updated = new LinkedHashMap<>(values);
            updated.put(property, value);
            return new BlockState(block, updated);
        }

        public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
            block.onPlace(asState(), level, pos, oldState, movedByPiston);
        }

        public void onRemove(Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
            block.onRemove(asState(), level, pos, newState, movedByPiston);
        }

        public void handleNeighborChanged(Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
            block.neighborChanged(asState(), level, pos, neighborBlock, neighborPos, movedByPiston);
        }

        public void tick(ServerLevel level, BlockPos pos, RandomSource random) {
            block.tick(asState(), level, pos, random);
        }

        public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hitResult) {
            return block.useWithoutItem(asState(), level, hitResult.getBlockPos(), player, hitResult);
        }

        /**
         * Compares block and values, unlike Minecraft, whose states do not override equals and
         * rely on identity.
         */
        @Override
        public boolean equals(Object other) {
            return other instanceof BlockStateBase state && state.block == block && state.values.equals(values);
        }

        @Override
        public int hashCode() {
            return Objects.hash(block, values);
        }

        @Override
        public String toString() {
            return "Block{" + block + "}" + values;
        }
    }
}
