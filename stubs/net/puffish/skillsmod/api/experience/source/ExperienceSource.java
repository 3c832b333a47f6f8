// Stand-in for Pufferfish's Skills: ExperienceSource, one source of experience of a category (found by class in updateExperienceSources).
package net.puffish.skillsmod.api.experience.source;

public interface ExperienceSource {
    void dispose(ExperienceSourceDisposeContext context);
}
