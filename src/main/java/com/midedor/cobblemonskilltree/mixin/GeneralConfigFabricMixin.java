/*
 * Mixin into the skills mod's general config parser that lets integer fields read inside four
 * parse lambdas be given as a string reference resolved through ConfigValueResolver. Each
 * redirected getAsInt call first checks for a JSON string that resolves, and returns it as a
 * successful integer result. Anything else falls through to the original parsing, so plain numbers
 * still work and unresolved strings get the parser's usual problem.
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
public abstract class GeneralConfigFabricMixin {
    /**
     * With require = 1, mixin application fails unless at least one listed lambda target is
     * redirected, so a renamed synthetic lambda is caught when the mod loads.
     */
    @Redirect(
        method = {
            "lambda$parse$8",
            "lambda$parse$9",
            "lambda$parse$10",
            "lambda$parse$11"
        },
        at = @At(
            value = "INVOKE",
            target = "Lnet/puffish/skillsmod/api/json/JsonElement;getAsInt()Lnet/puffish/skillsmod/api/util/Result;",
            remap = false
        ),
        require = 1,
        remap = false
    )
    private static Result<Integer, Problem> cobblemonSkillTree$resolveSpentPointsLimit(
            JsonElement element
    ) {
        var json = element.getJson();

        if (json != null && json.isJsonPrimitive()) {
            JsonPrimitive primitive = json.getAsJsonPrimitive();

            if (primitive.isString()) {
                String reference = primitive.getAsString();
                OptionalInt resolved = ConfigValueResolver.resolveInt(reference);

                if (resolved.isPresent()) {
                    return Result.success(resolved.getAsInt());
                }
            }
        }

        // The fallback applies to non-primitives, non-string primitives and strings the resolver
        // could not resolve.
        return element.getAsInt();
    }
}
