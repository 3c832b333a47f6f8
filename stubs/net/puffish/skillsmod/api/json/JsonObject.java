// Stand-in for Pufferfish's Skills: JsonObject, a Gson object whose keys are read into Results; noUnused reports keys never read.
package net.puffish.skillsmod.api.json;

import net.puffish.skillsmod.api.util.Problem;
import net.puffish.skillsmod.api.util.Result;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

public final class JsonObject {
    private final com.google.gson.JsonObject object;
    private final String path;
    private final Set<String> readKeys = new HashSet<>();

    public JsonObject(com.google.gson.JsonObject object, String path) {
        this.object = object;
        this.path = path;
    }

    /** The value under {@code key}; a failure if the key is absent. Either way the key counts as read. */
    public Result<JsonElement, Problem> get(String key) {
        readKeys.add(key);
        if (!object.has(key)) {
            return Result.failure(Problem.message("Expected `" + key + "` at `" + path + "`"));
        }
        return Result.success(new JsonElement(object.get(key), path + "." + key));
    }

    /**
     * Runs {@code function} on a fresh view of this object and then fails for every key the function never
     * read (together with the function's own failure, if it failed).
     */
    public <T> Result<T, Problem> noUnused(Function<JsonObject, Result<T, Problem>> function) {
        JsonObject view = new JsonObject(object, path);
        Result<T, Problem> result = function.apply(view);
        List<Problem> problems = new ArrayList<>();
        result.ifFailure(problems::add);
        for (String key : object.keySet()) {
            if (!view.readKeys.contains(key)) {
                problems.add(Problem.message("Unused key `" + key + "` at `" + path + "`"));
            }
        }
        return problems.isEmpty() ? result : Result.failure(Problem.combine(problems));
    }
}
