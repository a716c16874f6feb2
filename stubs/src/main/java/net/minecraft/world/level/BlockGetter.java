// Stand-in for Minecraft's BlockGetter: read access to the blocks, block entities and fluids of a space.
package net.minecraft.world.level;

import java.util.function.BiFunction;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public interface BlockGetter {
    BlockState getBlockState(BlockPos pos);

    @Nullable BlockEntity getBlockEntity(BlockPos pos);

    /**
     * Minecraft's BlockGetter leaves this abstract; this stub defaults it to the fluid state of
     * the block state at pos.
     */
    default FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    /**
     * Walks the blocks the segment from..to passes through, in order, handing each to tester until it answers non-null;
     * onFail answers when none did.
     */
    static <T, C> T traverseBlocks(Vec3 from, Vec3 to, C context, BiFunction<C, BlockPos, T> tester, Function<C, T> onFail) {
        if (from.equals(to)) {
            return onFail.apply(context);
        }
        double x1 = Mth.lerp(-1.0E-7, to.x, from.x);
        double y1 = Mth.lerp(-1.0E-7, to.y, from.y);
        double z1 = Mth.lerp(-1.0E-7, to.z, from.z);
        double x0 = Mth.lerp(-1.0E-7, from.x, to.x);
        double y0 = Mth.lerp(-1.0E-7, from.y, to.y);
        double z0 = Mth.lerp(-1.0E-7, from.z, to.z);
        int bx = Mth.floor(x0);
        int by = Mth.floor(y0);
        int bz = Mth.floor(z0);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos(bx, by, bz);
        T first = tester.apply(context, cursor);
        if (first != null) {
            return first;
        }
        double dx = x1 - x0;
        double dy = y1 - y0;
        double dz = z1 - z0;
        int sx = Mth.sign(dx);
        int sy = Mth.sign(dy);
        int sz = Mth.sign(dz);
        double tdx = sx == 0 ? Double.MAX_VALUE : sx / dx;
        double tdy = sy == 0 ? Double.MAX_VALUE : sy / dy;
        double tdz = sz == 0 ? Double.MAX_VALUE : sz / dz;
        double tx = tdx * (sx > 0 ? 1.0 - Mth.frac(x0) : Mth.frac(x0));
        double ty = tdy * (sy > 0 ? 1.0 - Mth.frac(y0) : Mth.frac(y0));
        double tz = tdz * (sz > 0 ? 1.0 - Mth.frac(z0) : Mth.frac(z0));
        while (tx <= 1.0 || ty <= 1.0 || tz <= 1.0) {
            if (tx < ty) {
                if (tx < tz) {
                    bx += sx;
                    tx += tdx;
                } else {
                    bz += sz;
                    tz += tdz;
                }
            } else if (ty < tz) {
                by += sy;
                ty += tdy;
            } else {
                bz += sz;
                tz += tdz;
            }
            T result = tester.apply(context, cursor.set(bx, by, bz));
            if (result != null) {
                return result;
            }
        }
        return onFail.apply(context);
    }
}
