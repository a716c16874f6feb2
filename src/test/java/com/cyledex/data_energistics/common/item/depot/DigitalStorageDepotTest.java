/*
 * Tests the digital storage depot item: toggling bucket mode and scrolling the selected slot
 * through network payloads, the fluid handler capability, and the tooltip built from the stack.
 * The fluid handler exists only in bucket mode, and only while the selected slot is not marked for
 * an item key. Payloads pass through overTheWire, which encodes and decodes them with their stream
 * codec before handle runs them for a player built by player(). The two Fluid subclasses are
 * separate fluids with no bucket, enough to tell a matching fill from a foreign one.
 */
package com.cyledex.data_energistics.common.item.depot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;

import com.cyledex.data_energistics.client.render.tooltip.DigitalStorageDepotClientTooltipComponent;
import com.cyledex.data_energistics.common.data.DEItems;
import com.cyledex.data_energistics.common.network.packets.action.DigitalStorageDepotBucketModePayload;
import com.cyledex.data_energistics.common.network.packets.action.DigitalStorageDepotScrollPayload;
import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction;
import net.neoforged.neoforge.network.connection.ConnectionType;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The depot item of the started client: bucket mode, slot selection, its fluid capability and its tooltip. */
class DigitalStorageDepotTest {
    /**
     * WATER and LAVA differ only by identity, which lets the tank be shown to accept one and
     * refuse the other; both answer AIR as their bucket.
     */
    static final Fluid WATER = new Fluid() {
        @Override
        public net.minecraft.world.item.Item getBucket() {
            return Items.AIR;
        }
    };
    static final Fluid LAVA = new Fluid() {
        @Override
        public net.minecraft.world.item.Item getBucket() {
            return Items.AIR;
        }
    };

    /**
     * One temp directory is shared by all tests, and each call to player() builds a new server on
     * it.
     */
    @TempDir
    static Path world;

    @BeforeAll
    static void start() throws Exception {
        StandInLoader.start(Dist.CLIENT);
    }

    /**
     * Round-trips a payload through its codec on a fresh buffer with empty registries, so handle
     * gets the decoded copy rather than the object that was built.
     */
    static <T> T overTheWire(T payload, StreamCodec<RegistryFriendlyByteBuf, T> codec) {
        var buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY, ConnectionType.OTHER);
        codec.encode(buffer, payload);
        return codec.decode(buffer);
    }

    static ServerPlayer player() {
        var server = new MinecraftServer(world);
        return new ServerPlayer(server, server.overworld(), new GameProfile(UUID.randomUUID(), "Steve"), null);
    }

    @Test
    void bucketModeFromThePayloadGivesAFluidTankShownInTheTooltip() {
        var player = player();
        player.setItemInHand(InteractionHand.OFF_HAND, DEItems.DIGITAL_STORAGE_DEPOT.toStack());
        // Before bucket mode is on, the depot offers no fluid handler at all.
        assertNull(player.getItemInHand(InteractionHand.OFF_HAND).getCapability(Capabilities.FluidHandler.ITEM));

        // Handling the bucket-mode payload turns the mode on and tells the player so with the
        // bucket_mode_on translation key.
        DigitalStorageDepotBucketModePayload.handle(overTheWire(new DigitalStorageDepotBucketModePayload(),
                DigitalStorageDepotBucketModePayload.STREAM_CODEC), PayloadRegistrar.directContext(player));
        assertEquals("message.data_energistics.digital_storage_depot.bucket_mode_on",
                ((MutableComponent) player.receivedMessages().getLast()).getKey());
        var tank = assertInstanceOf(DigitalStorageDepotFluidHandlerItem.class,
                player.getItemInHand(InteractionHand.OFF_HAND).getCapability(Capabilities.FluidHandler.ITEM));
        // The selected slot starts empty, so it takes all 1,000; draining 400 leaves 600.
        assertEquals(1000, tank.fill(new FluidStack(WATER, 1000), FluidAction.EXECUTE));
        assertEquals(400, tank.drain(400, FluidAction.EXECUTE).getAmount());
        assertEquals(600, tank.getFluidInTank(0).getAmount());

        // The tooltip data comes from the tank's container stack, so it already shows the 600 in
        // the first slot and bucket mode on.
        var data = assertInstanceOf(DigitalStorageDepotTooltipComponent.class, tank.getContainer().getTooltipImage().orElseThrow());
        var image = assertInstanceOf(DigitalStorageDepotClientTooltipComponent.class, ClientTooltipComponent.create(data));
        // The client tooltip is 18 wide for each of the SLOT_COUNT slots.
        assertEquals(DigitalStorageDepotBlockItem.SLOT_COUNT * 18, image.getWidth(new Font()));
        assertEquals(600, data.slots().getFirst().amount());
        assertTrue(data.bucketMode());
    }

    /**
     * A scroll of −1 from slot 0 wraps to the last slot, 8, which holds 5,000 of lava, and the
     * handler then reflects that slot.
     */
    @Test
    void scrollWrapsAroundTheSlotsAndSelectsTheTank() {
        var player = player();
        var depot = DEItems.DIGITAL_STORAGE_DEPOT.toStack();
        // On a fresh stack, the toggle turns bucket mode on.
        DigitalStorageDepotBlockItem.toggleBucketMode(depot);
        DigitalStorageDepotBlockItem.setSlot(depot, 8, new GenericStack(appeng.api.stacks.AEFluidKey.of(LAVA), 5000));
        player.setItemInHand(InteractionHand.MAIN_HAND, depot);

        DigitalStorageDepotScrollPayload.handle(overTheWire(new DigitalStorageDepotScrollPayload(InteractionHand.MAIN_HAND, -1),
                DigitalStorageDepotScrollPayload.STREAM_CODEC), PayloadRegistrar.directContext(player));
        var scrolled = player.getMainHandItem();
        assertEquals(8, DigitalStorageDepotBlockItem.getSelectedSlot(scrolled));
        var tank = scrolled.getCapability(Capabilities.FluidHandler.ITEM);
        assertNotNull(tank);
        assertEquals(5000, tank.getFluidInTank(0).getAmount());
        // Another fluid goes nowhere, and draining it gives nothing.
        assertEquals(0, tank.fill(new FluidStack(WATER, 1000), FluidAction.EXECUTE));
        assertTrue(tank.drain(new FluidStack(WATER, 1000), FluidAction.EXECUTE).isEmpty());
        // The slot fills up to the capacity; a simulated fill changes nothing.
        assertEquals(DigitalStorageDepotBlockItem.FLUID_CAPACITY - 5000, tank.fill(new FluidStack(LAVA, 1_000_000), FluidAction.SIMULATE));
        assertEquals(5000, tank.getFluidInTank(0).getAmount());
        // The executed fill adds FLUID_CAPACITY − 5,000 and leaves the slot full, so even 1 more
        // unit is refused.
        assertEquals(DigitalStorageDepotBlockItem.FLUID_CAPACITY - 5000, tank.fill(new FluidStack(LAVA, 1_000_000), FluidAction.EXECUTE));
        assertEquals(0, tank.fill(new FluidStack(LAVA, 1), FluidAction.EXECUTE));
        // Drained empty, the slot is free for any fluid again.
        assertEquals(DigitalStorageDepotBlockItem.FLUID_CAPACITY, tank.drain(new FluidStack(LAVA, Integer.MAX_VALUE), FluidAction.EXECUTE).getAmount());
        assertEquals(1000, tank.fill(new FluidStack(WATER, 1000), FluidAction.EXECUTE));
    }

    /**
     * Slot 0 holds an item key, so while it is selected the stack has no fluid handler even in
     * bucket mode.
     */
    @Test
    void aSlotMarkedForAnItemKeyOrBucketModeOffGivesNoTank() {
        var depot = DEItems.DIGITAL_STORAGE_DEPOT.toStack();
        DigitalStorageDepotBlockItem.toggleBucketMode(depot);
        DigitalStorageDepotBlockItem.setSlot(depot, 0, new GenericStack(AEItemKey.of(Items.STRING), 64));
        assertTrue(DigitalStorageDepotBlockItem.isKeySlotMarked(depot));
        assertNull(depot.getCapability(Capabilities.FluidHandler.ITEM));
        // The handler itself refuses fluid into the item slot too.
        assertEquals(0, new DigitalStorageDepotFluidHandlerItem(depot).fill(new FluidStack(WATER, 1000), FluidAction.EXECUTE));

        // One slot forward lands on an unmarked slot, so the handler appears, built over this very
        // stack, with a tank of FLUID_CAPACITY.
        DigitalStorageDepotBlockItem.scrollSelectedSlot(depot, 1);
        var tank = depot.getCapability(Capabilities.FluidHandler.ITEM);
        assertNotNull(tank);
        assertSame(depot, tank.getContainer());
        assertEquals(DigitalStorageDepotBlockItem.FLUID_CAPACITY, tank.getTankCapacity(0));

        // toggleBucketMode returns the new setting: false here because bucket mode was on, and the
        // handler goes away again.
        assertEquals(false, DigitalStorageDepotBlockItem.toggleBucketMode(depot));
        assertNull(depot.getCapability(Capabilities.FluidHandler.ITEM));
    }

    /**
     * Both payloads find string rather than a depot in the hand, so no message is sent and the
     * stack is left as it was. They skip the codec because only handle's checks matter here.
     */
    @Test
    void payloadsLeaveHandsWithoutADepotAlone() {
        var player = player();
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STRING));
        DigitalStorageDepotBucketModePayload.handle(new DigitalStorageDepotBucketModePayload(), PayloadRegistrar.directContext(player));
        DigitalStorageDepotScrollPayload.handle(new DigitalStorageDepotScrollPayload(InteractionHand.MAIN_HAND, 3), PayloadRegistrar.directContext(player));
        assertTrue(player.receivedMessages().isEmpty());
        assertEquals(1, player.getMainHandItem().getCount());
        assertTrue(player.getMainHandItem().is(Items.STRING));
    }
}
