/*
 * Checks how crafting status rows get from the server payload to an open CPU screen, and how they
 * are drawn and sorted. send encodes a TrinityCraftingStatusPayload, decodes it and runs its
 * handler as if from a player. The handler fills the TrinityCraftingStatusState of whatever screen
 * Minecraft shows, which is why each test opens a screen first and closeScreen clears it after.
 * Amounts are BigInteger throughout, so the tests use values above Long.MAX_VALUE to show that
 * text and sorting stay exact while the AE2 long getters saturate.
 */
package com.cyledex.data_energistics.common.crafting.trinity.status;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.stacks.AEItemKey;
import appeng.core.localization.GuiText;
import appeng.menu.me.crafting.CraftingStatusEntry;

import com.cyledex.data_energistics.client.crafting.status.TrinityCraftingStatusAccess;
import com.cyledex.data_energistics.client.crafting.status.TrinityCraftingStatusState;
import com.cyledex.data_energistics.client.crafting.status.TrinityCraftingStatusText;
import com.cyledex.data_energistics.common.network.packets.trinity.crafting.protocol.TrinityCraftingStatusPayload;
import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.math.BigInteger;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.connection.ConnectionType;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class TrinityCraftingStatusTest {
    /**
     * 2^80 is about 1.2 × 10^24, far past Long.MAX_VALUE (about 9.2 × 10^18).
     */
    private static final BigInteger HUGE = BigInteger.TWO.pow(80);

    private final AEItemKey book = AEItemKey.of(Items.BOOK);
    private final AEItemKey string = AEItemKey.of(Items.STRING);

    /**
     * The smallest screen that exposes a status state through TrinityCraftingStatusAccess; the
     * payload handler reaches it through that interface.
     */
    private static final class CpuScreen extends Screen implements TrinityCraftingStatusAccess {
        private final TrinityCraftingStatusState state = new TrinityCraftingStatusState();

        CpuScreen() {
            super(Component.literal("CPU"));
        }

        @Override
        public TrinityCraftingStatusState data_energistics$craftingStatusState() {
            return state;
        }
    }

    /**
     * The current screen is global Minecraft state, so it is cleared after each test, or a later
     * test could receive rows meant for this one.
     */
    @AfterEach
    void closeScreen() {
        Minecraft.getInstance().setScreen(null);
    }

    /**
     * Runs the full path: encode, decode from the same buffer, then handle with a direct context
     * for a new player.
     */
    private static void send(TrinityCraftingStatusPayload payload) {
        var buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY, ConnectionType.OTHER);
        TrinityCraftingStatusPayload.STREAM_CODEC.encode(buffer, payload);
        TrinityCraftingStatusPayload.handle(TrinityCraftingStatusPayload.STREAM_CODEC.decode(buffer),
                PayloadRegistrar.directContext(new ServerPlayer(new GameProfile(UUID.randomUUID(), "Alex"))));
    }

    @Test
    void statusRowsReachTheOpenCpuScreenInWorkOrder() {
        var screen = new CpuScreen();
        Minecraft.getInstance().setScreen(screen);
        // In capture, argument 4 is the stored amount, 5 the active amount and 7 the held amount;
        // the text test below bears this out. idleBook has 5 stored and nothing active, and
        // busyString has 2^80 active.
        var idleBook = TrinityCraftingStatusEntry.capture(1, book, true, BigInteger.valueOf(5), BigInteger.ZERO,
                BigInteger.ZERO, BigInteger.ZERO);
        var busyString = TrinityCraftingStatusEntry.capture(2, string, true, BigInteger.ZERO, HUGE, BigInteger.ONE,
                BigInteger.TWO);
        send(new TrinityCraftingStatusPayload(true, ObjectArrayList.of(idleBook, busyString)));

        var rows = screen.state.entries();
        // Serial 2 comes before serial 1 even though it was sent second, so the state sorts by
        // work rather than by arrival or serial.
        assertEquals(List.of(2L, 1L), rows.stream().map(CraftingStatusEntry::getSerial).toList());
        var busy = rows.getFirst();
        assertEquals(string, busy.getWhat());
        // The long form saturates; the text keeps the exact magnitude.
        assertEquals(Long.MAX_VALUE, busy.getActiveAmount());
        // 2^80 = 1,208,925,819,614,629,174,706,176, shown to two significant digits.
        assertEquals("1.2E24", busy.active().text());
        assertEquals(busyString.workOrder(), busy.workOrder());

        // An incremental update drops a row that finished.
        send(new TrinityCraftingStatusPayload(false, ObjectArrayList.of(TrinityCraftingStatusEntry.capture(2, string, true,
                BigInteger.ZERO, BigInteger.ZERO, BigInteger.ZERO, BigInteger.ZERO))));
        assertEquals(List.of(1L), screen.state.entries().stream().map(CraftingStatusEntry::getSerial).toList());
    }

    @Test
    void statusTextMergesStoredAndHeldOnlyInCompactMode() {
        // Stored 0, active 1500 and held 2; 1500 is shown as "1.5K" on both paths.
        var entry = TrinityCraftingStatusEntry.capture(3, book, true, BigInteger.ZERO, BigInteger.valueOf(1500),
                BigInteger.ZERO, BigInteger.valueOf(2));

        // false selects the compact form. Stored and held are merged into one line even though
        // stored is 0, followed by the crafting line.
        var compact = TrinityCraftingStatusText.lines(entry, false);
        assertEquals(List.of(Component.translatable("gui.data_energistics.reusable_status.stored_and_held", "0", "2"),
                GuiText.Crafting.text("1.5K")), compact);

        // true selects the tooltip form, with separate lines and no line for a zero amount.
        var tooltip = TrinityCraftingStatusText.lines(entry, true);
        // The key's own tooltip comes first; the zero stored amount gets no line of its own.
        assertEquals(List.of(book.getDisplayName(),
                Component.translatable("gui.data_energistics.reusable_status.held_material", "2"),
                GuiText.Crafting.text("1.5K")), tooltip);
    }

    @Test
    void sortKeysAndDeletionFollowTheExactAmounts() {
        // 2^80 + 2^20 must rank above 2^80. Near 2^80 a double can only step by 2^27, so a double
        // key would tie these two; the sort key has to keep the exact value.
        assertTrue(TrinityStatusSortKey.of(HUGE.add(BigInteger.ONE.shiftLeft(20))).compareTo(TrinityStatusSortKey.of(HUGE)) > 0);
        assertTrue(TrinityStatusSortKey.of(HUGE).compareTo(TrinityStatusSortKey.of(BigInteger.valueOf(Long.MAX_VALUE))) > 0);

        // Held material keeps an otherwise empty row alive; without a key the amounts still count.
        var held = TrinityCraftingStatusEntry.capture(4, book, false, BigInteger.ZERO, BigInteger.ZERO, BigInteger.ZERO,
                BigInteger.ONE);
        assertFalse(held.isDeleted());
        assertNull(held.getWhat());
        // Against a plain AE2 row, larger work sorts first, then larger stored amounts.
        var plain = new CraftingStatusEntry(5, book, 0, 3, 0);
        var working = TrinityCraftingStatusEntry.capture(6, book, true, BigInteger.ZERO, BigInteger.valueOf(3),
                BigInteger.ZERO, BigInteger.ZERO);
        var workingAndStored = TrinityCraftingStatusEntry.capture(7, book, true, BigInteger.ONE, BigInteger.valueOf(3),
                BigInteger.ZERO, BigInteger.ZERO);
        assertEquals(0, working.compareTo(plain));
        assertTrue(workingAndStored.compareTo(plain) < 0);
        assertTrue(held.compareTo(plain) > 0);
    }
}
