// Stand-in for Pufferfish's Skills: ExperienceSourceFactory, builds an experience source from its config or says what is wrong with it.
package net.puffish.skillsmod.api.experience.source;

import net.puffish.skillsmod.api.util.Problem;
import net.puffish.skillsmod.api.util.Result;

@FunctionalInterface
public interface ExperienceSourceFactory {
    Result<? extends ExperienceSource, Problem> create(ExperienceSourceConfigContext context);
}
