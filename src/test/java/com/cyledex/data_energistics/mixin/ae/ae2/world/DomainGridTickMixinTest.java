/*
 * Checks that the grid tick mixin's freeze handler cancels a tick request and answers SAME only
 * when the node's owner is a block entity inside the saved stasis domain. The test saves a domain
 * into a temporary world and opens its overworld. For each of three owners it wraps a minimal
 * IGridNode in a TickTracker and invokes the private handler by reflection with a cancellable
 * callback. The node supplies only its owner and level; its grid is null and its owning player id
 * is -1.
 */
package com.cyledex.data_energistics.mixin.ae.ae2.world;

import static org.junit.jupiter.api.Assertions.assertEquals;

import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.ticking.TickRateModulation;
import appeng.me.service.helpers.TickTracker;

import com.cyledex.data_energistics.mixin.minecraft.world.DomainStasisMixinsTest;

import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** A grid node whose block entity stands in a stasis domain keeps its tick rate without ticking. */
class DomainGridTickMixinTest {
    @Test
    void aNodeOwnedInsideADomainSkipsItsTickOthersTick(@TempDir Path world) throws Exception {
        DomainStasisMixinsTest.saveDomain(world);
        ServerLevel level = new MinecraftServer(world).overworld();
        // An anonymous subclass gives an instance to invoke the handler on, whether or not the
        // mixin class is abstract.
        var mixin = new DomainGridTickMixin() {};
        // The lookup matches the handler's exact name and parameter types, so renaming it or
        // changing its signature makes getDeclaredMethod throw NoSuchMethodException.
        Method freeze = DomainGridTickMixin.class.getDeclaredMethod("dataEnergistics$freeze",
                TickTracker.class, int.class, CallbackInfoReturnable.class);
        freeze.setAccessible(true);

        // Chunk coordinates are block coordinates shifted right by four: (20, 20) lands in chunk
        // (1, 1) and (40, 0) in chunk (2, 0), and the String owner is no block entity at all.
        for (var owner : List.of(blockEntity(new BlockPos(20, 64, 20)), blockEntity(new BlockPos(40, 64, 0)), "not placed")) {
            // The tracker's tick function always answers FASTER, so a SAME return value can only
            // come from the handler.
            var tracker = new TickTracker(node(owner, level), (node, elapsed) -> TickRateModulation.FASTER);
            // The callback must be cancellable (true), or cancelling it would throw instead of
            // recording the skip.
            var callback = new CallbackInfoReturnable<TickRateModulation>("unsafeTickingRequest", true);
            freeze.invoke(mixin, tracker, 1, callback);
            // Only the block entity in chunk (1, 1) is covered; chunk (2, 0) and an unplaced owner tick.
            boolean inside = owner instanceof BlockEntity entity && entity.getBlockPos().getX() == 20;
            // Cancellation must match coverage exactly: the covered owner is cancelled and the
            // other two are not.
            assertEquals(inside, callback.isCancelled());
            if (inside) assertEquals(TickRateModulation.SAME, callback.getReturnValue());
        }
    }

    private static BlockEntity blockEntity(BlockPos pos) {
        // Type and state are null because the handler only needs the block entity's position.
        return new BlockEntity(null, pos, null) {};
    }

    private static IGridNode node(Object owner, ServerLevel level) {
        return new IGridNode() {
            @Override
            public IGrid getGrid() {
                return null;
            }

            @Override
            public boolean isOnline() {
                return true;
            }

            @Override
            public int getOwningPlayerId() {
                return -1;
            }

            @Override
            public Object getOwner() {
                return owner;
            }

            @Override
            public ServerLevel getLevel() {
                return level;
            }
        };
    }
}
