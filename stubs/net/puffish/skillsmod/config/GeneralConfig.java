// Stand-in for Pufferfish's Skills: GeneralConfig, a category's category.json (the keys the host uses; others are ignored).
package net.puffish.skillsmod.config;

import net.puffish.skillsmod.api.json.JsonElement;
import net.puffish.skillsmod.api.util.Problem;
import net.puffish.skillsmod.api.util.Result;

import java.util.ArrayList;

public final class GeneralConfig {
    private final boolean unlockedByDefault;

    private GeneralConfig(boolean unlockedByDefault) {
        this.unlockedByDefault = unlockedByDefault;
    }

    /** `unlocked_by_default` (boolean, default true) and `spent_points_limit` (integer, default no limit). */
    public static Result<GeneralConfig, Problem> parse(JsonElement rootElement) {
        return rootElement.getAsObject().andThen(rootObject -> {
            var problems = new ArrayList<Problem>();

            var unlockedByDefault = rootObject.get("unlocked_by_default").getSuccess()
                    .flatMap(element -> element.getAsBoolean().ifFailure(problems::add).getSuccess())
                    .orElse(true);

            // This stub only checks that `spent_points_limit` is an integer and then drops it,
            // unlike Pufferfish's Skills, whose GeneralConfig keeps the limit.
            rootObject.get("spent_points_limit").getSuccess()
                    .ifPresent(element -> element.getAsInt().ifFailure(problems::add));

            if (problems.isEmpty()) {
                return Result.success(new GeneralConfig(unlockedByDefault));
            }
            return Result.failure(Problem.combine(problems));
        });
    }

    public boolean isUnlockedByDefault() {
        return unlockedByDefault;
    }
}
