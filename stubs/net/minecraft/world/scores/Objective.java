// Stand-in for Minecraft's scoreboard Objective.
package net.minecraft.world.scores;

public final class Objective {
    private final String name;

    Objective(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
