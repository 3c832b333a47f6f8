// Stand-in for Pufferfish's Skills: JsonElement, a Gson element with its path in the config, read into Results.
package net.puffish.skillsmod.api.json;

import com.google.gson.JsonPrimitive;

import net.puffish.skillsmod.api.util.Problem;
import net.puffish.skillsmod.api.util.Result;

public final class JsonElement {
    private final com.google.gson.JsonElement json;
    private final String path;

    /** {@code path} names where the element sits (e.g. "definitions.json: d.rewards[0].data"); it is used in problems. */
    public JsonElement(com.google.gson.JsonElement json, String path) {
        this.json = json;
        this.path = path;
    }

    public com.google.gson.JsonElement getJson() {
        return json;
    }

    public Result<JsonObject, Problem> getAsObject() {
        if (json != null && json.isJsonObject()) {
            return Result.success(new JsonObject(json.getAsJsonObject(), path));
        }
        return Result.failure(expected("an object"));
    }

    public Result<String, Problem> getAsString() {
        if (json instanceof JsonPrimitive primitive && primitive.isString()) {
            return Result.success(primitive.getAsString());
        }
        return Result.failure(expected("a string"));
    }

    public Result<Integer, Problem> getAsInt() {
        if (json instanceof JsonPrimitive primitive && primitive.isNumber()) {
            double value = primitive.getAsDouble();
            if (value == Math.rint(value) && value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
                return Result.success((int) value);
            }
        }
        return Result.failure(expected("an integer"));
    }

    public Result<Boolean, Problem> getAsBoolean() {
        if (json instanceof JsonPrimitive primitive && primitive.isBoolean()) {
            return Result.success(primitive.getAsBoolean());
        }
        return Result.failure(expected("a boolean"));
    }

    private Problem expected(String what) {
        return Problem.message("Expected " + what + " at `" + path + "`, got: " + json);
    }
}
