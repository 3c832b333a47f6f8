// Stand-in for Pufferfish's Skills: RewardFactory, builds a reward from its config or says what is wrong with it.
package net.puffish.skillsmod.api.reward;

import net.puffish.skillsmod.api.util.Problem;
import net.puffish.skillsmod.api.util.Result;

@FunctionalInterface
public interface RewardFactory {
    Result<? extends Reward, Problem> create(RewardConfigContext context);
}
