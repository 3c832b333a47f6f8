// Stand-in for Cobblemon's PlayerExtensions.kt: UUID.getPlayer(), the online player with that id on the server Cobblemon knows.
package com.cobblemon.mod.common.util;

import com.cobblemon.mod.common.Cobblemon;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class PlayerExtensionsKt {
    private PlayerExtensionsKt() {
    }

    public static ServerPlayer getPlayer(UUID uuid) {
        MinecraftServer server = Cobblemon.INSTANCE.getServer();
        return server == null || uuid == null ? null : server.getPlayerList().getPlayer(uuid);
    }
}
