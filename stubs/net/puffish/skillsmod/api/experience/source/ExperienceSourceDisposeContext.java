// Stand-in for Pufferfish's Skills: ExperienceSourceDisposeContext, passed when an experience source is discarded (on a reload of the data).
package net.puffish.skillsmod.api.experience.source;

public interface ExperienceSourceDisposeContext {
}
