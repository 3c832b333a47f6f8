// Stand-in for Pufferfish's Skills: SkillsAPI, the entry point mods call to add reward and experience-source types and to award experience.
package net.puffish.skillsmod.api;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.puffish.skillsmod.SkillsMod;
import net.puffish.skillsmod.api.experience.source.ExperienceSource;
import net.puffish.skillsmod.api.experience.source.ExperienceSourceFactory;
import net.puffish.skillsmod.api.reward.RewardFactory;

import java.util.function.Function;

public final class SkillsAPI {
    private SkillsAPI() {
    }

    public static void registerReward(ResourceLocation type, RewardFactory factory) {
        SkillsMod.getInstance().registerReward(type, factory);
    }

    public static void registerExperienceSource(ResourceLocation type, ExperienceSourceFactory factory) {
        SkillsMod.getInstance().registerExperienceSource(type, factory);
    }

    /** Adds {@code function(source)} to the player's experience for each source of type {@code clazz} in each category unlocked for them. */
    public static <T extends ExperienceSource> void updateExperienceSources(ServerPlayer player, Class<T> clazz, Function<T, Integer> function) {
        SkillsMod.getInstance().updateExperienceSources(player, clazz, function);
    }
}
