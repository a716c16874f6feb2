/*
 * Checks that RebootCooldownSavedData keeps a per-player deadline in the overworld's saved data
 * and that remaining counts down against game time. It covers both a running server and a new
 * server opened on the same world folder, which reloads the deadline from disk.
 */
package com.cyledex.data_energistics.common.world.reboot;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Reboot cooldowns kept in the overworld's saved data, counted in overworld game time. */
class RebootCooldownSavedDataTest {
    @Test
    void cooldownsRunOutAndSurviveARestart(@TempDir Path world) {
        var player = UUID.randomUUID();
        var server = new MinecraftServer(world);
        RebootCooldownSavedData.get(server).begin(server, player);
        // Each tickServer call advances game time by one tick, so 100 calls leave 6000 - 100 =
        // 5900.
        for (int tick = 0; tick < 100; tick++) server.tickServer(() -> true);
        assertEquals(5900, RebootCooldownSavedData.get(server).remaining(server, player));
        server.stopServer();

        // the stand-in's game time starts again at 0, so the saved deadline (6000) is a full cooldown away
        var restarted = new MinecraftServer(world);
        var data = RebootCooldownSavedData.get(restarted);
        assertEquals(6000, data.remaining(restarted, player));
        for (int tick = 0; tick < 6000; tick++) restarted.tickServer(() -> true);
        // After exactly 6000 ticks on the restarted server the deadline is reached and remaining
        // reads 0.
        assertEquals(0, data.remaining(restarted, player));
        // A player who never began a cooldown also reads 0, the same as an expired one.
        assertEquals(0, data.remaining(restarted, UUID.randomUUID()));
    }
}
