/*
 * Checks the config file's lifecycle on one server. Starting with no file writes the defaults.
 * After hand edits, a reload clamps out-of-range values, restores removed keys, resolves
 * references through ConfigValueResolver and ExperienceValueResolver, and writes the corrected
 * values back. The @AfterAll deletion keeps these edits away from other test classes that share
 * TestServer.CONFIG.
 */
package com.midedor.cobblemonskilltree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.midedor.cobblemonskilltree.config.CobblemonSkillTreeConfig;
import com.midedor.cobblemonskilltree.config.ConfigValueResolver;
import com.midedor.cobblemonskilltree.config.ExperienceValueResolver;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.OptionalDouble;
import java.util.OptionalInt;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigFileTest {

    @AfterAll
    static void removeEditedConfig() throws Exception {
        Files.deleteIfExists(TestServer.CONFIG);
    }

    @Test
    void startWritesDefaultsAndReloadMergesClampsAndResolvesEdits(@TempDir Path packs) throws Exception {
        // Deleting first makes start write a fresh default file, which is then read back.
        Files.deleteIfExists(TestServer.CONFIG);
        TestServer.start(packs, "fabric");

        JsonObject written = JsonParser.parseString(Files.readString(TestServer.CONFIG)).getAsJsonObject();
        assertEquals(80, written.get("default_nodes_allowed").getAsInt());
        assertEquals(0.20, written.getAsJsonObject("perks").get("green_thumb").getAsDouble());
        assertEquals(15.0, written.getAsJsonObject("experience").get("starter_chosen").getAsDouble());

        // Each edit exercises one rule: a negative count, a value above its range, a zero seconds
        // value, a removed key, a negative experience value and a changed skill value.
        written.addProperty("default_nodes_allowed", -5);
        written.getAsJsonObject("perks").addProperty("green_thumb", 5.0);
        written.getAsJsonObject("perks").addProperty("quick_incubation_remaining_seconds", 0.0);
        written.getAsJsonObject("perks").remove("lucky_catch");
        written.getAsJsonObject("experience").addProperty("starter_chosen", -4);
        written.getAsJsonObject("skills").addProperty("battle_experience_1", 12.0);
        Files.writeString(TestServer.CONFIG, written.toString());
        CobblemonSkillTreeConfig.reload();

        // -5 nodes clamps to 0, green_thumb 5.0 clamps to 1.0 and the zero seconds value rises to
        // 1.0. The removed lucky_catch returns at its default 0.10 and is found by its bare name.
        // The negative starter experience clamps to 0.
        assertEquals(OptionalInt.of(0), ConfigValueResolver.resolveInt("config.default_nodes_allowed"));
        assertEquals(OptionalDouble.of(1.0), ConfigValueResolver.resolveDouble("config.perks.green_thumb"));
        assertEquals(OptionalDouble.of(1.0), ConfigValueResolver.resolveDouble("config.perks.quick_incubation_remaining_seconds"));
        assertEquals(OptionalDouble.of(0.10), ConfigValueResolver.resolveDouble("config.lucky_catch"));
        assertEquals(OptionalInt.of(0), ExperienceValueResolver.resolve("config.experience.starter_chosen"));
        // A skills value resolves with or without its section name; references to unknown keys, or
        // without the config. prefix, give an empty result.
        assertEquals(OptionalDouble.of(12.0), ConfigValueResolver.resolveDouble("config.battle_experience_1"));
        assertEquals(OptionalDouble.of(12.0), ConfigValueResolver.resolveDouble("config.skills.battle_experience_1"));
        assertEquals(OptionalDouble.of(30.0), ConfigValueResolver.resolveDouble("config.type_mastery.battle_experience"));
        assertTrue(ConfigValueResolver.resolveDouble("config.perks.unknown").isEmpty());
        assertTrue(ConfigValueResolver.resolveDouble("perks.green_thumb").isEmpty());

        // Reload rewrote the file with the clamped and restored values.
        JsonObject rewritten = JsonParser.parseString(Files.readString(TestServer.CONFIG)).getAsJsonObject();
        assertEquals(1.0, rewritten.getAsJsonObject("perks").get("green_thumb").getAsDouble());
        assertEquals(0.10, rewritten.getAsJsonObject("perks").get("lucky_catch").getAsDouble());
    }
}
