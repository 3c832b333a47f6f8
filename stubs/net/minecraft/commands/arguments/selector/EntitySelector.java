// Stand-in for Minecraft's EntitySelector: finds the players a name or selector stands for.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

import java.util.List;

public final class EntitySelector {
    private final String text;

    public EntitySelector(String text) {
        this.text = text;
    }

    public boolean allowsMany() {
        return text.equals("@a") || text.equals("@e");
    }

    public List<ServerPlayer> findPlayers(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> players = source.getServer().getPlayerList().getPlayers();
        switch (text) {
            case "@a", "@e":
                return List.copyOf(players);
            case "@s":
                return source.getPlayer() == null ? List.of() : List.of(source.getPlayer());
            case "@p":
                if (source.getPlayer() != null) {
                    return List.of(source.getPlayer());
                }
                // With no player as the source, this takes the first player in the list.
                // Minecraft's @p takes the player nearest the source's position.
                return players.isEmpty() ? List.of() : List.of(players.get(0));
            case "@r":
                return players.isEmpty() ? List.of() : List.of(players.get(source.getServer().overworld().getRandom().nextInt(players.size())));
            default:
                if (text.startsWith("@")) {
                    throw new CommandSyntaxException("Unknown selector type '" + text + "'");
                }
                ServerPlayer player = source.getServer().getPlayerList().getPlayerByName(text);
                return player == null ? List.of() : List.of(player);
        }
    }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> players = findPlayers(source);
        if (players.size() != 1) {
            throw new CommandSyntaxException("No player was found");
        }
        return players.get(0);
    }
}
