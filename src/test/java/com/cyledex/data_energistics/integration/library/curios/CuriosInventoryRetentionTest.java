package com.cyledex.data_energistics.integration.library.curios;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyledex.data_energistics.common.data.DEAttachments;
import com.cyledex.data_energistics.common.weapon.platform.retention.RetainedInventoryState;
import com.mojang.authlib.GameProfile;

import it.unimi.dsi.fastutil.objects.ObjectList;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import top.theillusivec4.curios.api.event.DropRulesEvent;
import top.theillusivec4.curios.api.type.capability.ICurio;

/** Started beside Curios, the mod keeps every curio of a player whose inventory the weapon platform retains. */
class CuriosInventoryRetentionTest {
    @BeforeAll
    static void start() throws Exception {
        StandInLoader.start(Dist.DEDICATED_SERVER, "curios");
    }

    @Test
    void curiosAreKeptOnlyWhileTheInventoryIsRetained(@TempDir Path world) {
        var server = new MinecraftServer(world);
        var player = new ServerPlayer(server, server.overworld(), new GameProfile(UUID.randomUUID(), "wearer"), null);
        assertTrue(NeoForge.EVENT_BUS.post(new DropRulesEvent(player)).getOverrides().isEmpty());

        player.setData(DEAttachments.PLATFORM_RETAINED_INVENTORY, new RetainedInventoryState(true, ObjectList.of()));
        var overrides = NeoForge.EVENT_BUS.post(new DropRulesEvent(player)).getOverrides();
        assertEquals(1, overrides.size());
        assertEquals(ICurio.DropRule.ALWAYS_KEEP, overrides.getFirst().getB());
        assertTrue(overrides.getFirst().getA().test(new ItemStack(Items.BOOK)));
    }
}
