// Stand-in for Minecraft's ScoreHolder: something that has scores.
package net.minecraft.world.scores;

public interface ScoreHolder {
    String getScoreboardName();
}
