// Stand-in for Astral Sorcery's TileChalice: a chalice holding one liquid, up to 8 buckets, that nearby altars draw on.
package hellfirepvp.astralsorcery.common.tile;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

public class TileChalice extends BlockEntity {
    public static final int CAPACITY = 8000;

    private FluidStack stored = FluidStack.EMPTY;

    private final IFluidHandler tank = new IFluidHandler() {
        @Override
        public int getTanks() {
            return 1;
        }

        @Override
        public FluidStack getFluidInTank(int index) {
            return stored;
        }

        @Override
        public int getTankCapacity(int index) {
            return CAPACITY;
        }

        @Override
        public boolean isFluidValid(int index, FluidStack stack) {
            return stored.isEmpty() || FluidStack.isSameFluidSameComponents(stored, stack);
        }

        @Override
        public int fill(FluidStack resource, FluidAction action) {
            if (resource.isEmpty() || !isFluidValid(0, resource)) {
                return 0;
            }
            int filled = Math.min(resource.getAmount(), CAPACITY - stored.getAmount());
            if (action.execute() && filled > 0) {
                stored = resource.copyWithAmount(stored.getAmount() + filled);
                setChanged();
            }
            return filled;
        }

        @Override
        public FluidStack drain(FluidStack resource, FluidAction action) {
            return stored.isEmpty() || !FluidStack.isSameFluidSameComponents(stored, resource) ? FluidStack.EMPTY : drain(resource.getAmount(), action);
        }

        @Override
        public FluidStack drain(int maxDrain, FluidAction action) {
            int drained = Math.min(maxDrain, stored.getAmount());
            if (drained <= 0) {
                return FluidStack.EMPTY;
            }
            FluidStack out = stored.copyWithAmount(drained);
            if (action.execute()) {
                stored = drained == stored.getAmount() ? FluidStack.EMPTY : stored.copyWithAmount(stored.getAmount() - drained);
                setChanged();
            }
            return out;
        }
    };

    public TileChalice(BlockPos pos, BlockState state) {
        // The block entity type is null in this stub, unlike Astral Sorcery's chalice, which
        // passes its registered tile type here.
        super(null, pos, state);
    }

    public IFluidHandler getTankView() {
        return tank;
    }
}
