/*
 * Walks a parsed JSON text component tree and edits it in place. Wherever an object has a
 * primitive "translate" and a "with" array, string arguments starting with "config." are replaced
 * by the configured number written as plain text. Arguments that are not strings, or that cannot
 * be resolved, are left untouched. Argument objects get their "text" resolved and are then walked
 * as components themselves. Arrays nested in "with" are treated as argument lists.
 */
package com.midedor.cobblemonskilltree.config;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.Map;
import java.util.OptionalDouble;

public final class DynamicTextResolver {
    private static final String CONFIG_PREFIX = "config.";

    private DynamicTextResolver() {
    }

    /**
     * Primitives are ignored here; only arguments of a translate are ever substituted.
     */
    public static void resolve(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return;
        }

        if (element.isJsonArray()) {
            for (JsonElement child : element.getAsJsonArray()) {
                resolve(child);
            }
            return;
        }

        if (!element.isJsonObject()) {
            return;
        }

        JsonObject object = element.getAsJsonObject();
        JsonElement translate = object.get("translate");
        JsonElement with = object.get("with");
        if (translate != null && translate.isJsonPrimitive() && with != null && with.isJsonArray()) {
            resolveArguments(with.getAsJsonArray());
        }

        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            // "with" is skipped because resolveArguments already handled it, so a "with" array
            // without a primitive translate is never visited.
            if (!"with".equals(entry.getKey())) {
                resolve(entry.getValue());
            }
        }
    }

    private static void resolveArguments(JsonArray arguments) {
        for (int i = 0; i < arguments.size(); i++) {
            JsonElement argument = arguments.get(i);
            if (argument == null || argument.isJsonNull()) {
                continue;
            }

            if (argument.isJsonPrimitive()) {
                JsonElement resolved = resolvePrimitive(argument.getAsJsonPrimitive());
                // resolvePrimitive returns the same instance when nothing changes, so the identity
                // check writes to the array only on a real substitution.
                if (resolved != argument) {
                    arguments.set(i, resolved);
                }
                continue;
            }

            if (argument.isJsonObject()) {
                JsonObject object = argument.getAsJsonObject();
                JsonElement text = object.get("text");
                if (text != null && text.isJsonPrimitive()) {
                    JsonElement resolved = resolvePrimitive(text.getAsJsonPrimitive());
                    if (resolved != text) {
                        object.add("text", resolved);
                    }
                }
                // After its text is resolved, the argument is walked like any component, which
                // reaches its own translate, with and child members.
                resolve(object);
                continue;
            }

            if (argument.isJsonArray()) {
                resolveArguments(argument.getAsJsonArray());
            }
        }
    }

    private static JsonElement resolvePrimitive(JsonPrimitive primitive) {
        // Numbers and booleans pass through unchanged. A replacement is a string primitive, so
        // "config.perks.lucky_catch" becomes "0.1" rather than the number 0.1.
        if (!primitive.isString()) {
            return primitive;
        }

        String raw = primitive.getAsString();
        if (!raw.startsWith(CONFIG_PREFIX)) {
            return primitive;
        }

        OptionalDouble resolved = ConfigValueResolver.resolveDouble(raw);
        if (resolved.isEmpty()) {
            return primitive;
        }

        return new JsonPrimitive(format(resolved.getAsDouble()));
    }

    /**
     * toPlainString avoids exponent notation, so 5.0 gives "5", 0.10 gives "0.1" and 3600.0 gives
     * "3600" instead of "3.6E+3".
     */
    private static String format(double value) {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }
}
