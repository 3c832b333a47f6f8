// Stand-in for Pufferfish's Skills: RewardConfigContext, hands a reward factory the reward's `data`.
package net.puffish.skillsmod.api.reward;

import net.puffish.skillsmod.api.config.ConfigContext;
import net.puffish.skillsmod.api.json.JsonElement;
import net.puffish.skillsmod.api.util.Problem;
import net.puffish.skillsmod.api.util.Result;

public interface RewardConfigContext extends ConfigContext {
    /** The reward's `data`, or a failure if the reward entry has none. */
    Result<JsonElement, Problem> getData();
}
