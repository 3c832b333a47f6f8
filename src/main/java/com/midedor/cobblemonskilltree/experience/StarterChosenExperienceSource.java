/*
 * Defines a skills-mod experience source whose config becomes an experience expression, and whose
 * trigger evaluates that expression for a given server player. The parse step reads the optional
 * variables entry, built on a prototype that exposes the player, plus the experience entry. The
 * trigger step hands a Data wrapping the player to SkillsAPI.updateExperienceSources.
 */
package com.midedor.cobblemonskilltree.experience;

import java.util.ArrayList;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.puffish.skillsmod.api.SkillsAPI;
import net.puffish.skillsmod.api.calculation.Variables;
import net.puffish.skillsmod.api.calculation.operation.OperationFactory;
import net.puffish.skillsmod.api.calculation.prototype.BuiltinPrototypes;
import net.puffish.skillsmod.api.calculation.prototype.Prototype;
import net.puffish.skillsmod.api.experience.source.ExperienceSource;
import net.puffish.skillsmod.api.experience.source.ExperienceSourceConfigContext;
import net.puffish.skillsmod.api.experience.source.ExperienceSourceDisposeContext;
import net.puffish.skillsmod.api.json.JsonElement;
import net.puffish.skillsmod.api.json.JsonObject;
import net.puffish.skillsmod.api.util.Problem;
import net.puffish.skillsmod.api.util.Result;

public final class StarterChosenExperienceSource implements ExperienceSource {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("cobblemonskilltree", "starter_chosen");

    private static final Prototype<Data> PROTOTYPE = Prototype.create(ID);

    static {
        // Registered in a static block so the get_player operation exists before any parse call
        // resolves variables against PROTOTYPE.
        PROTOTYPE.registerOperation(
                ResourceLocation.fromNamespaceAndPath("cobblemonskilltree", "get_player"),
                BuiltinPrototypes.PLAYER,
                OperationFactory.create(Data::player)
        );
    }

    private final ExperienceValue<Data> experience;

    private StarterChosenExperienceSource(ExperienceValue<Data> experience) {
        this.experience = experience;
    }

    public static Result<StarterChosenExperienceSource, Problem> parse(ExperienceSourceConfigContext context) {
        // noUnused turns config keys the inner parse never read into a failure.
        return context.getData().andThen(JsonElement::getAsObject)
                .andThen(obj -> obj.noUnused(checked -> parse(checked, context)));
    }

    private static Result<StarterChosenExperienceSource, Problem> parse(
            JsonObject obj,
            ExperienceSourceConfigContext context
    ) {
        var problems = new ArrayList<Problem>();

        // A missing variables entry yields an empty set; a failed parse records its problem and
        // also falls back, so the experience entry is still checked and both errors are reported
        // together.
        var variables = obj.get("variables").getSuccess().flatMap(
                cfg -> Variables.parse(cfg, PROTOTYPE, context).ifFailure(problems::add).getSuccess()
        ).orElseGet(() -> Variables.create(Map.of()));

        var experience = obj.get("experience").andThen(
                cfg -> ExperienceValue.parse(cfg, variables, context)
        ).ifFailure(problems::add).getSuccess();

        if (problems.isEmpty()) {
            // orElseThrow cannot fail here, because an experience failure always adds to problems.
            return Result.success(new StarterChosenExperienceSource(experience.orElseThrow()));
        }

        return Result.failure(Problem.combine(problems));
    }

    public static void trigger(ServerPlayer player) {
        // Each source's int result from evaluate is the experience amount passed back to the API.
        SkillsAPI.updateExperienceSources(player, StarterChosenExperienceSource.class, source ->
                source.evaluate(new Data(player))
        );
    }

    private int evaluate(Data data) {
        return experience.evaluate(data);
    }

    @Override
    public void dispose(ExperienceSourceDisposeContext context) {
    }

    public record Data(ServerPlayer player) {}
}
