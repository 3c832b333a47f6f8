/*
 * Holds an experience amount that is either a config reference string starting with
 * "config.experience." or a parsed calculation. parse accepts a reference only if
 * ConfigValueResolver can resolve it at load time; any other JSON goes to Calculation.parse.
 * evaluate resolves the reference again on each call instead of keeping the number, or rounds the
 * calculation's double result to an int.
 */
package com.midedor.cobblemonskilltree.experience;

import com.google.gson.JsonPrimitive;
import com.midedor.cobblemonskilltree.config.ConfigValueResolver;

import java.util.OptionalInt;

import net.puffish.skillsmod.api.calculation.Calculation;
import net.puffish.skillsmod.api.calculation.Variables;
import net.puffish.skillsmod.api.experience.source.ExperienceSourceConfigContext;
import net.puffish.skillsmod.api.json.JsonElement;
import net.puffish.skillsmod.api.util.Problem;
import net.puffish.skillsmod.api.util.Result;

final class ExperienceValue<T> {
    private static final String PREFIX = "config.experience.";
    /**
     * Exactly one of configReference and calculation is non-null, and evaluate checks
     * configReference first.
     */
    private final String configReference;
    private final Calculation<T> calculation;

    private ExperienceValue(String configReference, Calculation<T> calculation) {
        this.configReference = configReference;
        this.calculation = calculation;
    }

    static <T> Result<ExperienceValue<T>, Problem> parse(JsonElement element,
            Variables<T, Double> variables,
            ExperienceSourceConfigContext context) {
        var json = element.getJson();
        if (json != null && json.isJsonPrimitive()) {
            JsonPrimitive primitive = json.getAsJsonPrimitive();
            if (primitive.isString()) {
                String raw = primitive.getAsString();
                // Strings without the prefix, as well as numbers and objects, all fall through to
                // Calculation.parse.
                if (raw.startsWith(PREFIX)) {
                    OptionalInt resolved = ConfigValueResolver.resolveInt(raw);
                    if (resolved.isEmpty()) {
                        return Result.failure(Problem.message("Unknown experience config reference: " + raw));
                    }
                    // Only the reference string is stored here, not the number it resolved to.
                    return Result.success(new ExperienceValue<>(raw, null));
                }
            }
        }

        return Calculation.parse(element, variables, context)
                .andThen(calculation -> Result.success(new ExperienceValue<>(null, calculation)));
    }

    int evaluate(T data) {
        if (configReference != null) {
            // Gives 0 if the reference no longer resolves after parse accepted it.
            return ConfigValueResolver.resolveInt(configReference).orElse(0);
        }
        // Math.round rounds halves up, so 2.5 becomes 3 and -2.5 becomes -2, before the long is
        // narrowed to int.
        return (int) Math.round(calculation.evaluate(data));
    }
}
