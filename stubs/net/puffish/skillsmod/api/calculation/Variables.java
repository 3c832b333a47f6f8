// Stand-in for Pufferfish's Skills: Variables, the named values a calculation may use; this stand-in parses only an empty set.
package net.puffish.skillsmod.api.calculation;

import net.puffish.skillsmod.api.calculation.prototype.Prototype;
import net.puffish.skillsmod.api.config.ConfigContext;
import net.puffish.skillsmod.api.json.JsonElement;
import net.puffish.skillsmod.api.util.Problem;
import net.puffish.skillsmod.api.util.Result;

import java.util.Map;
import java.util.function.Function;

public final class Variables<T, R> {
    private final Map<String, Function<T, R>> variables;

    private Variables(Map<String, Function<T, R>> variables) {
        this.variables = Map.copyOf(variables);
    }

    public static <T, R> Variables<T, R> create(Map<String, Function<T, R>> variables) {
        return new Variables<>(variables);
    }

    /** Accepts an empty JSON object (no variables); anything else is a problem, as this stand-in has no expressions to feed. */
    public static <T> Result<Variables<T, Double>, Problem> parse(JsonElement element, Prototype<T> prototype, ConfigContext context) {
        // Ignores prototype and context; the mod accepts named variables defined against the
        // prototype.
        var json = element.getJson();
        if (json != null && json.isJsonObject() && json.getAsJsonObject().size() == 0) {
            return Result.success(create(Map.of()));
        }
        return Result.failure(Problem.message("The Pufferfish's Skills stand-in does not support variables, got: " + json));
    }
}
