// Stand-in for Minecraft's EntityArgument: a player name or an @a/@p/@s/@r selector.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.server.level.ServerPlayer;

import java.util.Collection;

public final class EntityArgument implements ArgumentType<EntitySelector> {
    private final boolean single;

    private EntityArgument(boolean single) {
        this.single = single;
    }

    /**
     * Minecraft also offers entity() and entities() for non-player targets; this stub has players
     * only.
     */
    public static EntityArgument player() {
        return new EntityArgument(true);
    }

    public static EntityArgument players() {
        return new EntityArgument(false);
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).findSinglePlayer(context.getSource());
    }

    public static Collection<ServerPlayer> getPlayers(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        Collection<ServerPlayer> players = context.getArgument(name, EntitySelector.class).findPlayers(context.getSource());
        if (players.isEmpty()) {
            throw new CommandSyntaxException("No player was found");
        }
        return players;
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // Minecraft hands the reader to its EntitySelectorParser, which also reads bracketed
        // selector options; this stub takes one unquoted word.
        String text = reader.readUnquotedString();
        if (text.isEmpty()) {
            throw new CommandSyntaxException("Invalid name or UUID", reader.getString(), start);
        }
        EntitySelector selector = new EntitySelector(text);
        if (single && selector.allowsMany()) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Only one player is allowed, but the provided selector allows more than one", reader.getString(), start);
        }
        return selector;
    }
}
