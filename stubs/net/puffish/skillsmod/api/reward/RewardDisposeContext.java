// Stand-in for Pufferfish's Skills: RewardDisposeContext, passed when a reward is discarded (on a reload of the data).
package net.puffish.skillsmod.api.reward;

public interface RewardDisposeContext {
}
