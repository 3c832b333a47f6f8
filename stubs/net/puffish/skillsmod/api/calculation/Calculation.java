// Stand-in for Pufferfish's Skills: Calculation, a value computed from a prototype's data; this stand-in parses only a JSON number.
package net.puffish.skillsmod.api.calculation;

import com.google.gson.JsonPrimitive;

import net.puffish.skillsmod.api.config.ConfigContext;
import net.puffish.skillsmod.api.json.JsonElement;
import net.puffish.skillsmod.api.util.Problem;
import net.puffish.skillsmod.api.util.Result;

@FunctionalInterface
public interface Calculation<T> {
    double evaluate(T data);

    /** A JSON number gives a calculation that evaluates to it; anything else is a problem (no expressions here). */
    static <T> Result<Calculation<T>, Problem> parse(JsonElement element, Variables<T, Double> variables, ConfigContext context) {
        // Variables and context go unused; the mod also parses expressions.
        if (element.getJson() instanceof JsonPrimitive primitive && primitive.isNumber()) {
            double value = primitive.getAsDouble();
            return Result.success(data -> value);
        }
        return Result.failure(Problem.message("The Pufferfish's Skills stand-in does not support expressions, only numbers; got: " + element.getJson()));
    }
}
