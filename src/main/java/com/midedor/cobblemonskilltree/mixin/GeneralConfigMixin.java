/*
 * Intercepts the integer read inside one parse lambda of GeneralConfig, so that a JSON string
 * starting with "config." is looked up through ConfigValueResolver.resolveInt. Any other value,
 * and any reference the resolver leaves empty, goes to the original getAsInt call, so plain
 * numeric configs parse as before.
 */
package com.midedor.cobblemonskilltree.mixin;

import com.google.gson.JsonPrimitive;
import com.midedor.cobblemonskilltree.config.ConfigValueResolver;

import java.util.OptionalInt;

import net.puffish.skillsmod.api.json.JsonElement;
import net.puffish.skillsmod.api.util.Problem;
import net.puffish.skillsmod.api.util.Result;
import net.puffish.skillsmod.config.GeneralConfig;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = GeneralConfig.class, remap = false)
public abstract class GeneralConfigMixin {
    // Lets the spent points limit be given as a "config." reference instead of a plain integer.
    @Redirect(
            method = "lambda$parse$10",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/puffish/skillsmod/api/json/JsonElement;getAsInt()Lnet/puffish/skillsmod/api/util/Result;",
                    remap = false
            ),
            remap = false
    )
    private static Result<Integer, Problem> cobblemonSkillTree$resolveSpentPointsLimit(JsonElement element) {
        // Only string primitives can be references; numbers, objects and arrays skip straight to
        // the original parse.
        if (element.getJson() instanceof JsonPrimitive primitive && primitive.isString()) {
            String raw = primitive.getAsString();
            if (raw.startsWith("config.")) {
                OptionalInt resolved = ConfigValueResolver.resolveInt(raw);
                // An empty result is not reported as a problem here; it falls through to the
                // original call below.
                if (resolved.isPresent()) {
                    return Result.success(resolved.getAsInt());
                }
            }
        }
        return element.getAsInt();
    }
}
