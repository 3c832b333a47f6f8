/*
 * Tests the cobblemonskilltree stats, mode and reset commands and the test command on one Fabric
 * server shared by the class. A "default" category gives 5% battle experience per skill, and a
 * "full" category's skill puts 3 on the cpsa_boost score. Commands run at the console, and a
 * leading "as <player>" runs one as that player; Steve is an operator and Alex is not. All tests
 * share the player Bob, so each one unlocks the skills it needs itself.
 */
package com.midedor.cobblemonskilltree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.ScoreAccess;
import net.puffish.skillsmod.SkillsMod;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

class SkillTreeCommandsTest {
    @TempDir
    static Path packs;
    static Host host;
    static ServerPlayer bob;

    @BeforeAll
    static void start() throws Exception {
        TestServer.rewardCategory(packs, "default", "battle_experience", "{\"percent\": \"5\"}");
        TestServer.rewardCategory(packs, "full", "cpsa_modifier", "{\"modifier\": \"boost\", \"value\": \"3\"}");
        host = TestServer.start(packs, "fabric");
        bob = host.login("Bob", false);
    }

    @Test
    void statsShowsOwnStatsAndOthersOnlyToOperators() {
        assertTrue(run("cobblemonskilltree stats Steve").contains("No active non-zero skill tree stats."));
        host.console("puffish_skills skills unlock Steve cobblemonskilltree:default s1");
        host.console("puffish_skills skills unlock Steve cobblemonskilltree:default s2");
        // s1 and s2 share the 5% definition, so two unlocks sum to +10%.
        assertTrue(run("as Steve cobblemonskilltree stats").contains("[to Steve] • Battle Experience: +10%"));

        List<String> denied = run("as Alex cobblemonskilltree stats Steve");
        // A non-operator asking about another player gets two lines back, and the one sent to Alex
        // must hold none of Steve's stats.
        assertEquals(2, denied.size(), denied.toString());
        assertTrue(denied.get(1).startsWith("[to Alex] "), denied.toString());
        assertFalse(denied.get(1).contains("Battle Experience"));
    }

    @Test
    void modeErasesAndLocksBothModesResetsCpsaScoresThenUnlocksTheChosenOneNextTick() {
        Objective objective = host.server().getScoreboard().addObjective("cpsa_boost");
        ScoreAccess score = host.server().getScoreboard().getOrCreatePlayerScore(bob, objective);
        host.console("puffish_skills skills unlock Bob cobblemonskilltree:full s1");
        assertEquals(3, score.get());
        // The reward's 3 plus 4 added by hand makes 7.
        score.add(4);

        assertTrue(run("cobblemonskilltree mode Bob default").contains("Applied default mode to 1 player(s)."));
        assertFalse(unlocked("default"));
        assertFalse(unlocked("full"));
        assertFalse(SkillsMod.getInstance().isSkillUnlocked(bob, id("full"), "s1"));
        // The mode command locks both categories at once and takes back only the reward's 3,
        // leaving 7 − 3 = 4.
        assertEquals(4, score.get());

        // The chosen category unlocks on the next tick, and the cpsa score is cleared to 0 on that
        // same tick.
        host.tick();
        assertTrue(unlocked("default"));
        assertFalse(unlocked("full"));
        assertEquals(0, score.get());

        // Alex is not an operator, so after the tick default must still be the unlocked category.
        host.console("as Alex cobblemonskilltree mode Bob full");
        host.tick();
        assertTrue(unlocked("default"));
    }

    @Test
    void resetClearsTheCategorysSkills() {
        host.console("puffish_skills skills unlock Bob cobblemonskilltree:default s1");
        // One unlocked skill gives a single 5% step.
        assertTrue(run("cobblemonskilltree stats Bob").contains("• Battle Experience: +5%"));
        assertTrue(run("cobblemonskilltree reset Bob default").contains("Reset default skill tree for 1 player(s)."));
        assertFalse(SkillsMod.getInstance().isSkillUnlocked(bob, id("default"), "s1"));
        assertTrue(run("cobblemonskilltree stats Bob").contains("No active non-zero skill tree stats."));
    }

    @Test
    void testCommandRepliesWithBidoof() {
        assertTrue(run("test").contains("Got species: Bidoof"));
    }

    private static List<String> run(String line) {
        int from = host.output().size();
        host.console(line);
        // The output size is noted before the command so that only the lines it prints are
        // returned. "§." removes each formatting code, a section sign plus the character after it,
        // so replies can be matched as plain text.
        return TestServer.outputSince(host, from).stream().map(text -> text.replaceAll("§.", "")).toList();
    }

    private static boolean unlocked(String category) {
        return SkillsMod.getInstance().isCategoryUnlocked(bob, id(category));
    }

    private static ResourceLocation id(String category) {
        return ResourceLocation.fromNamespaceAndPath("cobblemonskilltree", category);
    }
}
