// Stand-in for Mojang DataFixerUpper: a codec that decodes a JSON value (Gson) into a value.
package com.mojang.serialization;

import com.google.gson.JsonElement;

@FunctionalInterface
public interface Codec<A> {
    Codec<String> STRING = json -> json != null && json.isJsonPrimitive() && json.getAsJsonPrimitive().isString()
            ? DataResult.success(json.getAsString())
            : DataResult.error(() -> "Not a string: " + json);

    /**
     * DataFixerUpper's parse takes a DynamicOps with its input; here only Gson JSON is read.
     */
    DataResult<A> parse(JsonElement json);

    default MapCodec<A> fieldOf(String name) {
        Codec<A> codec = this;
        return new MapCodec<>() {
            @Override
            public DataResult<A> decode(com.google.gson.JsonObject input) {
                if (!input.has(name)) {
                    return DataResult.error(() -> "No key " + name + " in " + input);
                }
                return codec.parse(input.get(name));
            }
        };
    }
}
