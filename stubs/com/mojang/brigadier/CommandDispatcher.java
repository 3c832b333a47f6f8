// Stand-in for Mojang's Brigadier (com.mojang.brigadier): holds the command tree, merges registrations, parses and runs command lines.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private static final char ARGUMENT_SEPARATOR = ' ';
    private static final String UNKNOWN_COMMAND = "Unknown or incomplete command, see below for error";
    private static final String TRAILING_DATA = "Expected whitespace to end one argument, but found trailing data";

    private final RootCommandNode<S> root;

    public CommandDispatcher() {
        this(new RootCommandNode<>());
    }

    public CommandDispatcher(RootCommandNode<S> root) {
        this.root = root;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /**
     * Adds the built command under the root. A top-level literal that is already registered is merged
     * with the new one (see {@link CommandNode#addChild}); the node now in the tree is returned.
     */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> built = command.build();
        root.addChild(built);
        CommandNode<S> inTree = root.getChild(built.getName());
        return inTree instanceof LiteralCommandNode<S> literal ? literal : built;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(new StringReader(input), source);
    }

    /**
     * Parses the input from the reader's cursor to its end against the nodes {@code source} can use,
     * then runs the command of the node the input ends at and returns its result.
     */
    public int execute(StringReader input, S source) throws CommandSyntaxException {
        Outcome<S> outcome = parseChildren(root, input, source, new LinkedHashMap<>());
        if (outcome.error != null) {
            throw outcome.error;
        }
        input.setCursor(input.getString().length());
        CommandContext<S> context = new CommandContext<>(source, outcome.arguments);
        return outcome.node.getCommand().run(context);
    }

    /** Matches the word at the cursor against the usable children of {@code node}: literals first, then arguments. */
    private Outcome<S> parseChildren(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments) {
        int start = reader.getCursor();
        if (!reader.canRead() || reader.peek() == ARGUMENT_SEPARATOR) {
            return Outcome.failure(unknownCommand(reader.getString(), start), start);
        }

        String word = reader.readUnquotedString();
        reader.setCursor(start);

        List<CommandNode<S>> candidates = new ArrayList<>();
        CommandNode<S> literal = node.getChild(word);
        if (literal instanceof LiteralCommandNode && literal.canUse(source)) {
            candidates.add(literal);
        }
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof ArgumentCommandNode && child.canUse(source)) {
                candidates.add(child);
            }
        }
        if (candidates.isEmpty()) {
            return Outcome.failure(unknownCommand(reader.getString(), start), start);
        }

        // First candidate whose whole remaining path parses wins; otherwise report the failure that got furthest.
        Outcome<S> best = null;
        for (CommandNode<S> candidate : candidates) {
            reader.setCursor(start);
            Outcome<S> outcome = parseChild(candidate, reader, source, arguments);
            if (outcome.error == null) {
                return outcome;
            }
            if (best == null || outcome.position > best.position) {
                best = outcome;
            }
        }
        return best;
    }

    private Outcome<S> parseChild(CommandNode<S> child, StringReader reader, S source, Map<String, Object> arguments) {
        int start = reader.getCursor();
        Map<String, Object> childArguments = arguments;

        if (child instanceof LiteralCommandNode<S> literal) {
            reader.setCursor(start + literal.getLiteral().length());
        } else {
            ArgumentCommandNode<S, ?> argument = (ArgumentCommandNode<S, ?>) child;
            Object value;
            try {
                value = argument.getType().parse(reader);
            } catch (CommandSyntaxException e) {
                return Outcome.failure(e, Math.max(start, e.getCursor()));
            }
            childArguments = new LinkedHashMap<>(arguments);
            childArguments.put(argument.getName(), value);
        }

        if (reader.canRead() && reader.peek() != ARGUMENT_SEPARATOR) {
            int at = reader.getCursor();
            return Outcome.failure(new CommandSyntaxException(TRAILING_DATA, reader.getString(), at), at);
        }
        if (!reader.canRead()) {
            if (child.getCommand() != null) {
                return Outcome.success(child, childArguments);
            }
            int at = reader.getCursor();
            return Outcome.failure(unknownCommand(reader.getString(), at), at);
        }
        reader.skip();
        return parseChildren(child, reader, source, childArguments);
    }

    private static CommandSyntaxException unknownCommand(String input, int cursor) {
        return new CommandSyntaxException(UNKNOWN_COMMAND, input, cursor);
    }

    /** Either the node the input ended at (with its parsed arguments) or the error that stopped parsing. */
    private static final class Outcome<S> {
        final CommandNode<S> node;
        final Map<String, Object> arguments;
        final CommandSyntaxException error;
        final int position;

        private Outcome(CommandNode<S> node, Map<String, Object> arguments, CommandSyntaxException error, int position) {
            this.node = node;
            this.arguments = arguments;
            this.error = error;
            this.position = position;
        }

        static <S> Outcome<S> success(CommandNode<S> node, Map<String, Object> arguments) {
            return new Outcome<>(node, arguments, null, -1);
        }

        static <S> Outcome<S> failure(CommandSyntaxException error, int position) {
            return new Outcome<>(null, null, error, position);
        }
    }
}
