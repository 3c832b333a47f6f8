// Stand-in for Pufferfish's Skills: RewardUpdateContext, the player and how many of their unlocked skills use the reward's definition.
package net.puffish.skillsmod.api.reward;

import net.minecraft.server.level.ServerPlayer;

public interface RewardUpdateContext {
    ServerPlayer getPlayer();

    int getCount();
}
