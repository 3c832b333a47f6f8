// Stand-in for Minecraft's Scoreboard: objectives and each holder's score in them.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.Map;

public class Scoreboard {
    private final Map<String, Objective> objectives = new HashMap<>();
    private final Map<Objective, Map<String, Integer>> scores = new HashMap<>();

    public Objective getObjective(String name) {
        return objectives.get(name);
    }

    // Stand-in only: a dummy objective, as "/scoreboard objectives add <name> dummy" makes one.
    public Objective addObjective(String name) {
        if (objectives.containsKey(name)) {
            throw new IllegalArgumentException("An objective with the name '" + name + "' already exists");
        }
        Objective objective = new Objective(name);
        objectives.put(name, objective);
        scores.put(objective, new HashMap<>());
        return objective;
    }

    public ScoreAccess getOrCreatePlayerScore(ScoreHolder holder, Objective objective) {
        Map<String, Integer> values = scores.get(objective);
        String name = holder.getScoreboardName();
        values.putIfAbsent(name, 0);
        return new ScoreAccess() {
            @Override
            public int get() {
                return values.get(name);
            }

            @Override
            public void set(int value) {
                values.put(name, value);
            }
        };
    }
}
