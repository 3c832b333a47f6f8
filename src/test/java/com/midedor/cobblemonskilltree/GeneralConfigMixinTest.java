/*
 * Checks the spent points limit handler of both general config mixins. A config reference such as
 * config.default_nodes_allowed resolves against the config file, a plain integer passes through,
 * and an unknown reference fails with the plain integer error. The server is started only so that
 * the written config file gets loaded, and the file is deleted afterwards so later classes start
 * from defaults.
 */
package com.midedor.cobblemonskilltree;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonParser;
import com.midedor.cobblemonskilltree.mixin.GeneralConfigFabricMixin;
import com.midedor.cobblemonskilltree.mixin.GeneralConfigMixin;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import net.puffish.skillsmod.api.json.JsonElement;
import net.puffish.skillsmod.api.util.Problem;
import net.puffish.skillsmod.api.util.Result;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GeneralConfigMixinTest {
    @Test
    void spentPointsLimitResolvesConfigReferencesAndFallsBackToGetAsInt(@TempDir Path packs) throws Exception {
        Files.createDirectories(TestServer.CONFIG.getParent());
        Files.writeString(TestServer.CONFIG, "{\"default_nodes_allowed\": 37}");
        TestServer.start(packs, "fabric");

        for (Class<?> mixin : List.of(GeneralConfigMixin.class, GeneralConfigFabricMixin.class)) {
            // The handler is not public and is static, so it is reached by reflection and invoked
            // with a null receiver.
            Method handler = mixin.getDeclaredMethod("cobblemonSkillTree$resolveSpentPointsLimit", JsonElement.class);
            handler.setAccessible(true);
            assertEquals(Optional.of(37), limit(handler, "\"config.default_nodes_allowed\"").getSuccess(), mixin.getName());
            assertEquals(Optional.of(12), limit(handler, "12").getSuccess(), mixin.getName());
            assertEquals("Expected an integer at `category.json.spent_points_limit`, got: \"config.unknown\"",
                    limit(handler, "\"config.unknown\"").getFailure().orElseThrow().toString(), mixin.getName());
        }
        Files.delete(TestServer.CONFIG);
    }

    @SuppressWarnings("unchecked")
    private static Result<Integer, Problem> limit(Method handler, String value) throws Exception {
        // Wrapping the value in an object read from category.json gives the element the path
        // category.json.spent_points_limit that the failure message quotes.
        JsonElement element = new JsonElement(JsonParser.parseString("{\"spent_points_limit\": " + value + "}"), "category.json")
                .getAsObject().andThen(root -> root.get("spent_points_limit")).getSuccess().orElseThrow();
        return (Result<Integer, Problem>) handler.invoke(null, element);
    }
}
