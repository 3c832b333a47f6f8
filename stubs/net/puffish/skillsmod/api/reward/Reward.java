// Stand-in for Pufferfish's Skills: Reward, one reward of a skill definition; told each player's count of unlocked skills using it.
package net.puffish.skillsmod.api.reward;

public interface Reward {
    void update(RewardUpdateContext context);

    void dispose(RewardDisposeContext context);
}
