// Stand-in for Pufferfish's Skills: ExperienceSourceConfigContext, hands an experience-source factory the source's `data`.
package net.puffish.skillsmod.api.experience.source;

import net.puffish.skillsmod.api.config.ConfigContext;
import net.puffish.skillsmod.api.json.JsonElement;
import net.puffish.skillsmod.api.util.Problem;
import net.puffish.skillsmod.api.util.Result;

public interface ExperienceSourceConfigContext extends ConfigContext {
    /** The source's `data`, or a failure if the source entry has none. */
    Result<JsonElement, Problem> getData();
}
