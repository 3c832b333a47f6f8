// Stand-in for Cobblemon's PlayerSpawnerFactory: the builders that make each player's spawner influences (mods add to the list).
package com.cobblemon.mod.common.api.spawning.spawner;

import com.cobblemon.mod.common.api.spawning.influence.SpawningInfluence;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.jvm.functions.Function1;
import net.minecraft.server.level.ServerPlayer;

public final class PlayerSpawnerFactory {
    public static final PlayerSpawnerFactory INSTANCE = new PlayerSpawnerFactory();

    private final List<Function1<ServerPlayer, SpawningInfluence>> influenceBuilders = new CopyOnWriteArrayList<>();

    private PlayerSpawnerFactory() {
    }

    public List<Function1<ServerPlayer, SpawningInfluence>> getInfluenceBuilders() {
        return influenceBuilders;
    }
}
